/*
 * Sends PATCH requests whose body comes from generateBody, called once per send, to either a host
 * with a path or a full URL. Subclasses provide the body conversion and the payload serializer.
 * The protocol, response type and content type come from the inherited request settings.
 */
package net.belteria.common.http.request

import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse
import kotlinx.serialization.KSerializer

abstract class PatchHttpRequest<PayloadType, ResultType: Any?>(val payload: PayloadType): BelteriaHttpRequest<ResultType>() {
    protected override suspend fun request(
        host: String,
        path: String?,
        queryParameters: Map<String, String>?,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse {
        // A null path gives an empty list, and empty segments are removed, so "a/b/" becomes ["a",
        // "b"].
        val pathList = path?.split("/")?.filter { it.isNotEmpty() } ?: listOf()
        return client.patch(
            host,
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
        // Body and response type are passed by position here, and the full URL carries its own
        // path and query.
        return client.patch(
            fullUrl,
            generateBody(),
            httpResponseReturnType,
            headers = headers ?: mapOf(),
            auth = auth,
            contentType = httpContentType
        )
    }

    abstract fun generateBody(): Any?
    protected abstract val payloadSerializer: KSerializer<PayloadType>

}
