package net.belteria.common.http.data

import net.belteria.common.http.HTTPStatusCode

/**
 * What a BelteriaHttpClient call returns: the content and status of the answer with the request
 * and response times in milliseconds since 1970, or, with no answer, the throwable of the failure.
 */
abstract class BelteriaHttpResponse {
    /**
     * With no answer, this and statusCode may be null, and throwable tells why.
     */
    abstract val contentData: Any?
    abstract val statusCode: HTTPStatusCode?
    abstract val requestTimeStamp: Long?
    abstract val responseTimeStamp: Long?
    abstract val throwable: Throwable?
}
