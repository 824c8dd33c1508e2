/*
 * Holds a response whose body arrived as raw bytes, and it never carries a throwable.
 */
package net.belteria.common.http.data

import net.belteria.common.http.HTTPStatusCode

data class ByteArrayBelteriaHttpResponse(
    override val contentData: ByteArray, override val statusCode: HTTPStatusCode?, override val requestTimeStamp: Long?, override val responseTimeStamp: Long?
) : BelteriaHttpResponse() {
    override val throwable: Throwable? = null
}
