/*
 * Sends POST requests with a body built by the subclass, in the same way as the PATCH and DELETE
 * bases. One overload splits the path and turns null maps into empty ones, and the other passes a
 * full URL through. generateBody runs on every send, so a reused request encodes its payload again
 * each time.
 */
package net.belteria.common.http.request

import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse
import kotlinx.serialization.KSerializer

abstract class PostHttpRequest<PayloadType, ResponseType: Any?>(val payload: PayloadType): BelteriaHttpRequest<ResponseType>() {
    protected override suspend fun request(
        host: String,
        path: String?,
        queryParameters: Map<String, String>?,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse {
        // Splitting "/orders/" on slashes gives ["", "orders", ""], and the filter leaves
        // ["orders"].
        val pathList = path?.split("/")?.filter { it.isNotEmpty() } ?: listOf()
        return client.post(
            host = host,
            body = generateBody(),
            responseDataType = httpResponseReturnType,
            httpProtocol = httpProtocol,
            path = pathList,
            queryParameters = queryParameters ?: mapOf(),
            headers = headers ?: mapOf(),
            auth = auth,
            contentType = httpContentType
        )
    }

    protected override suspend fun request(
        fullUrl: String,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse {
        return client.post(
            fullUrl,
            generateBody(),
            httpResponseReturnType,
            headers = headers ?: mapOf(),
            auth = auth,
            contentType = httpContentType
        )
    }

    /**
     * Whatever this returns, null included, is handed to the client as the body unchanged.
     */
    abstract fun generateBody(): Any?
    protected abstract val payloadSerializer: KSerializer<PayloadType>

}
