/*
 * Sends GET requests without a body, either by host, path and query map or by a full URL, and
 * returns the shared client's response read as the inherited response data type.
 */
package net.belteria.common.http.request

import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse

abstract class GetHttpRequest<ResultType: Any?>(): BelteriaHttpRequest<ResultType>() {

    protected override suspend fun request(
        host: String,
        path: String?,
        queryParameters: Map<String, String>?,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse {
        // Leading, trailing or doubled slashes leave no empty segment: "/users//7" yields
        // ["users", "7"], and a null path yields an empty list.
        val pathList = path?.split("/")?.filter { it.isNotEmpty() } ?: listOf()
        return client.get(
            host = host,
            path = pathList,
            responseDataType = httpResponseReturnType,
            httpProtocol = httpProtocol,
            queryParameters = queryParameters ?: mapOf(),
            headers = headers ?: mapOf(),
            auth = auth
        )
    }

    protected override suspend fun request(
        fullUrl: String,
        headers: Map<String, String>?,
        auth: BelteriaAuth?
    ): BelteriaHttpResponse {
        // Null headers become an empty map, and the URL is passed through as is.
        return client.get(
            fullUrl = fullUrl,
            responseDataType = httpResponseReturnType,
            headers = headers ?: mapOf(),
            auth = auth
        )
    }
}
