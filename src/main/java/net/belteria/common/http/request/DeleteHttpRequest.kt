/*
 * Sends DELETE requests that carry a body, either to a host with a path or to a full URL. Both
 * overloads call generateBody on every send. They pass that body, the inherited response type, the
 * content type and the auth to the shared client. Subclasses supply the body and the payload
 * serializer.
 */
package net.belteria.common.http.request

import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse
import kotlinx.serialization.KSerializer

abstract class DeleteHttpRequest<PayloadType, ResultType: Any?>(val payload: PayloadType): BelteriaHttpRequest<ResultType>() {

    protected override suspend fun request(
        host: String,
        path: String?,
        queryParameters: Map<String, String>?,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse {
        // Empty segments are dropped, so "/a//b/" becomes ["a", "b"], and a null path becomes an
        // empty list.
        val pathList = path?.split("/")?.filter { it.isNotEmpty() } ?: listOf()
        return client.delete(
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
        // The URL reaches the client unchanged, with no protocol, path splitting or query map
        // applied here.
        return client.delete(
            fullUrl,
            generateBody(),
            responseDataType = httpResponseReturnType,
            headers = headers ?: mapOf(),
            auth = auth,
            contentType = httpContentType
        )
    }

    abstract fun generateBody(): Any?
    protected abstract val payloadSerializer: KSerializer<PayloadType>
}
