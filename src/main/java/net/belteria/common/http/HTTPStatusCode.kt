package net.belteria.common.http

import io.ktor.http.HttpStatusCode

/**
 * A response status: the numeric code and its reason phrase.
 */
data class HTTPStatusCode(val code: Int, val message: String?) {

    /**
     * Ranges are inclusive; 1xx and 3xx codes match none of the three checks.
     */
    fun isSuccessful(): Boolean = code in 200..299

    fun isClientError(): Boolean = code in 400..499

    fun isServerError(): Boolean = code in 500..599

    companion object {
        /**
         * The reason phrase is the standard one for the code, "Unknown Status Code" for others.
         */
        fun fromCode(code: Int): HTTPStatusCode = HTTPStatusCode(code, HttpStatusCode.fromValue(code).description)
    }
}
