/*
 * Describes one outgoing HTTP call; equals and hashCode compare the body by content rather than by
 * array reference, and logString adds the body that toString leaves out.
 */
package net.belteria.common.http

data class HTTPRequest(
        val url: String,
        val headers: Map<String, String> = mutableMapOf(),
        val requestMethod: HTTPMethod = HTTPMethod.GET,
        val body: ByteArray? = null,
        val timeOutSeconds: Int = 30
) {
    /**
     * timeOutSeconds takes no part in equality, so requests differing only in timeout are equal
     * and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HTTPRequest) return false

        if (url != other.url) return false
        if (headers != other.headers) return false
        if (requestMethod != other.requestMethod) return false
        if (body != null) {
            if (other.body == null) return false
            if (!body.contentEquals(other.body)) return false
        } else if (other.body != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result + requestMethod.hashCode()
        result = 31 * result + (body?.contentHashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        return "HTTPRequest(url='$url', headers=$headers, requestMethod=$requestMethod, timeOutSeconds=$timeOutSeconds)"
    }

    fun logString(): String {
        // The body is decoded as UTF-8, so binary payloads show replacement characters.
        return "$requestMethod: $url\n$headers${if (body != null) "\n${body.decodeToString()}" else ""}"
    }
}
