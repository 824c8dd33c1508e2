/*
 * Holds an HTTP response whose body is already a String, with optional status and timestamps.
 */
package net.belteria.common.http.data

import net.belteria.common.http.HTTPStatusCode

public data class StringBelteriaHttpResponse(override val contentData: String,
                                   override val statusCode: HTTPStatusCode?,
                                   override val requestTimeStamp: Long?,
                                   override val responseTimeStamp: Long?): BelteriaHttpResponse() {

    /**
     * Always null: this type never carries a failure.
     */
    override val throwable: Throwable?
        get() = null
}
