package net.belteria.common.http.data

import net.belteria.common.http.HTTPStatusCode

/**
 * Represents a request that produced no HTTP response at all.
 */
data class ErrorBelteriaHttpResponse(
    override val throwable: Throwable?
) : BelteriaHttpResponse() {
    /**
     * All response fields are null, so only throwable can yield an error in BelteriaHttpResult.
     */
    override val contentData: String? = null
    override val requestTimeStamp: Long? = null
    override val responseTimeStamp: Long? = null
    override val statusCode: HTTPStatusCode? = null
}
