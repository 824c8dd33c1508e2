/*
 * Holds a received HTTP response with its status, headers, body and the times around the exchange;
 * equality and hashing compare the body by content and include both timestamps.
 */
package net.belteria.common.http

import net.belteria.common.util.DateTime

data class HTTPResponse(
        val statusCode: HTTPStatusCode,
        val requestTime: DateTime,
        val headers: Map<String, List<String>>,
        val body: ByteArray?
) {
    /**
     * Declared in the class body, not the constructor, so each construction, copy() included,
     * takes a new DateTime(); in httpRequestAsyncImpl that happens after the body is read.
     */
    val responseTime = DateTime()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HTTPResponse) return false

        if (statusCode != other.statusCode) return false
        if (requestTime != other.requestTime) return false
        if (headers != other.headers) return false
        if (body != null) {
            if (other.body == null) return false
            if (!body.contentEquals(other.body)) return false
        } else if (other.body != null) return false
        if (responseTime != other.responseTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = statusCode.hashCode()
        result = 31 * result + requestTime.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result + (body?.contentHashCode() ?: 0)
        result = 31 * result + responseTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "HTTPResponse(statusCode=$statusCode, requestTime=$requestTime, headers=$headers, responseTime=$responseTime)"
    }

    fun logString(): String {
        // Unlike toString, this includes the body, decoded as UTF-8.
        return "${statusCode.code} / ${statusCode.message}\n$headers${if (body != null) "\n${body.decodeToString()}" else ""}"
    }
}
