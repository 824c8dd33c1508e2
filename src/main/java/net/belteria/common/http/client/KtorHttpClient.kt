package net.belteria.common.http.client

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readBytes
import io.ktor.client.statement.readText
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import net.belteria.common.http.HTTPStatusCode
import net.belteria.common.http.auth.BearerTokenAuth
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.ByteArrayBelteriaHttpResponse
import net.belteria.common.http.data.ErrorBelteriaHttpResponse
import net.belteria.common.http.data.BelteriaHttpResponse
import net.belteria.common.http.data.StringBelteriaHttpResponse
import net.belteria.common.logger.Logging

/**
 * Every request creates its own Ktor HttpClient and closes it when the call returns. No connection
 * pool is shared between calls, so each request opens a new connection.
 */
class KtorHttpClient : BelteriaHttpClient() {
    private val logger = Logging.logger("KtorHttpClient")

    /**
     * Requests data from the specified server using the GET HTTP method.
     * @param host The host to connect to.
     * @param path The path to add to the URL.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @param httpProtocol Chosen HTTP protocol for the request. Can be HTTP or HTTPS
     * @param queryParameters Query parameters for the URL given as key value pairs where every parameter key has to be followed by its value.
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun get(
        host: String,
        path: List<String>,
        responseDataType: BelteriaHttpResponseDataType,
        httpProtocol: BelteriaHttpProtocol,
        queryParameters: Map<String, String>,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        // When the calling coroutine was cancelled, ensureActive rethrows its cancellation, so a
        // cancelled call propagates it instead of returning an ErrorBelteriaHttpResponse.
        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    methodType = BelteriaHttpMethodType.GET,
                    client = it,
                    httpProtocol = httpProtocol,
                    host = host,
                    queryParameters = queryParameters,
                    path = path,
                    headers = headers,
                    auth = auth,
                    contentType = contentType,
                ).convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                // Any other Throwable is turned into an ErrorBelteriaHttpResponse, including
                // failures while reading the body in the conversion step. Callers see no other
                // exception from this method, only a response object they have to inspect.
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data from the specified server using the GET HTTP method.
     * @param fullUrl The complete url to connect to.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun get(
        fullUrl: String,
        responseDataType: BelteriaHttpResponseDataType,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        // This logs the full URL and every header at info level, including any auth headers the
        // caller passed in the map. The bearer token added from auth is not part of this map.
        logger.info { "GET - $fullUrl\n$headers" }

        return HttpClient { expectSuccess = false }.use {
            try {
                val response = generateRequest(
                    fullUrl = fullUrl,
                    methodType = BelteriaHttpMethodType.GET,
                    client = it,
                    headers = headers,
                    auth = auth,
                    contentType = contentType,
                )

                // response is the raw Ktor HttpResponse. Logging it prints the response's toString,
                // not its body, so the body is still unread and can be consumed by the conversion
                // that follows.
                logger.debug { "HttpResponse $response" }

                response.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data or sends data to the specified server using the POST HTTP method.
     * @param host The host to connect to.
     * @param body The request body sent to the server.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @param httpProtocol Chosen HTTP protocol for the request. Can be HTTP or HTTPS
     * @param path The path to add to the URL.
     * @param queryParameters Query parameters for the URL given as key value pairs where every parameter key has to be followed by its value.
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun post(
        host: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType,
        httpProtocol: BelteriaHttpProtocol,
        path: List<String>,
        queryParameters: Map<String, String>,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    methodType = BelteriaHttpMethodType.POST,
                    client = it,
                    httpProtocol = httpProtocol,
                    host = host,
                    queryParameters = queryParameters,
                    path = path,
                    headers = headers,
                    auth = auth,
                    body = body,
                    contentType = contentType,
                ).also { response ->
                    logger.debug { "KtorHttpResponse $response" }
                }.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data or sends data to the specified server using the POST HTTP method.
     * @param fullUrl The complete url to connect to.
     * @param body The request body sent to the server.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun post(
        fullUrl: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        // The URL, the headers and the body's toString are logged at info level before sending. A
        // null body is printed as "null".
        logger.info { "POST - $fullUrl\n$headers\n$body" }

        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    fullUrl = fullUrl,
                    methodType = BelteriaHttpMethodType.POST,
                    client = it,
                    headers = headers,
                    auth = auth,
                    body = body,
                    contentType = contentType,
                ).also { response ->
                    logger.debug { "KtorHttpResponse $response" }
                }.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data or sends data to the specified server using the DELETE HTTP method.
     * @param host The host to connect to.
     * @param body The request body sent to the server.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @param httpProtocol Chosen HTTP protocol for the request. Can be HTTP or HTTPS
     * @param path The path to add to the URL.
     * @param queryParameters Query parameters for the URL given as key value pairs where every parameter key has to be followed by its value.
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun delete(
        host: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType,
        httpProtocol: BelteriaHttpProtocol,
        path: List<String>,
        queryParameters: Map<String, String>,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    methodType = BelteriaHttpMethodType.DELETE,
                    client = it,
                    httpProtocol = httpProtocol,
                    host = host,
                    queryParameters = queryParameters,
                    path = path,
                    headers = headers,
                    auth = auth,
                    body = body,
                    contentType = contentType,
                ).also { response ->
                    logger.debug { "KtorHttpResponse $response" }
                }.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data or sends data to the specified server using the DELETE HTTP method.
     * @param fullUrl The complete url to connect to.
     * @param body The request body sent to the server.
     * @param responseDataType  Type of the HTTP response. Can be received as ByteArray or String
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun delete(
        fullUrl: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        // Unlike POST and PATCH, DELETE leaves the body line out when there is no body.
        logger.info { "DELETE - $fullUrl\n$headers${if (body != null) "\n$body" else ""}" }

        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    fullUrl = fullUrl,
                    methodType = BelteriaHttpMethodType.DELETE,
                    client = it,
                    headers = headers,
                    auth = auth,
                    body = body,
                    contentType = contentType,
                ).also { response ->
                    logger.debug { "KtorHttpResponse $response" }
                }.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data or sends data to the specified server using the PATCH HTTP method.
     * @param host The host to connect to.
     * @param body The request body sent to the server.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @param httpProtocol Chosen HTTP protocol for the request. Can be HTTP or HTTPS
     * @param path The path to add to the URL.
     * @param queryParameters Query parameters for the URL given as key value pairs where every parameter key has to be followed by its value.
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun patch(
        host: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType,
        httpProtocol: BelteriaHttpProtocol,
        path: List<String>,
        queryParameters: Map<String, String>,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    methodType = BelteriaHttpMethodType.PATCH,
                    client = it,
                    httpProtocol = httpProtocol,
                    host = host,
                    queryParameters = queryParameters,
                    path = path,
                    headers = headers,
                    auth = auth,
                    body = body,
                    contentType = contentType,
                ).also { response ->
                    logger.debug { "KtorHttpResponse $response" }
                }.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Requests data or sends data to the specified server using the PATCH HTTP method.
     * @param fullUrl The complete url to connect to.
     * @param body The request body sent to the server.
     * @param responseDataType  Type of the HTTP response. Can be received as ByteArray or String
     * @param headers Headers for the request
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param contentType Content-type.
     * @return [BelteriaHttpResponse] Returns the response to the request.
     */
    @Suppress("SwallowedException")
    override suspend fun patch(
        fullUrl: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        contentType: BelteriaHttpContentType,
    ): BelteriaHttpResponse {
        // A null body is printed as "null" here, as in the POST log.
        logger.info { "PATCH - $fullUrl\n$headers\n$body" }

        return HttpClient { expectSuccess = false }.use {
            try {
                generateRequest(
                    fullUrl = fullUrl,
                    methodType = BelteriaHttpMethodType.PATCH,
                    client = it,
                    headers = headers,
                    auth = auth,
                    body = body,
                    contentType = contentType,
                ).also { response ->
                    logger.debug { "KtorHttpResponse $response" }
                }.convertToBelteriaHttpResponse(responseDataType)
            } catch (e: Throwable) {
                currentCoroutineContext().ensureActive()
                ErrorBelteriaHttpResponse(e)
            }
        }
    }

    /**
     * Converts a [HttpResponse] object to a [BelteriaHttpResponse] object.
     * @param responseDataType Type of the HTTP response. Can be received as ByteArray or String
     * @return [BelteriaHttpResponse] Returns the specific [BelteriaHttpResponse] object, depending on the given type of response data.
     */
    private suspend fun HttpResponse.convertToBelteriaHttpResponse(
        responseDataType: BelteriaHttpResponseDataType,
    ): BelteriaHttpResponse {
        // The numeric code and reason phrase are copied before the body is read, so the status is
        // available whichever data type is requested. Non-2xx codes are not turned into errors
        // here.
        val statusCode = HTTPStatusCode(
            status.value,
            status.description,

        )
        // Only STRING yields a text response. Every other BelteriaHttpResponseDataType falls through
        // to the byte branch, so adding a new data type silently produces a
        // ByteArrayBelteriaHttpResponse.
        return if (responseDataType != BelteriaHttpResponseDataType.STRING) {
            ByteArrayBelteriaHttpResponse(
                contentData = readBytes(),
                statusCode = statusCode,
                requestTimeStamp = requestTime.timestamp,
                responseTimeStamp = responseTime.timestamp,
            )
        } else {
            StringBelteriaHttpResponse(
                contentData = readText(),
                statusCode = statusCode,
                requestTimeStamp = requestTime.timestamp,
                responseTimeStamp = responseTime.timestamp,
            )
        }
    }

    /**
     * Generates a server request on the basis of the passed parameters.
     * @param methodType HTTP method to use for the request. Can be GET, POST, DELETE or PATCH.
     * @param client Client object via which the request is sent.
     * @param httpProtocol Chosen HTTP protocol for the request. Can be HTTP or HTTPS.
     * @param host The host to connect to.
     * @param queryParameters Query parameters for the URL given as key value pairs where every parameter key has to be followed by its value.
     * @param path The path to add to the URL.
     * @param headers Headers for the request.
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param body The request body sent to the server.
     * @param contentType Content-type.
     * @return [HttpResponse] Response from the server.
     */
    private suspend fun generateRequest(
        methodType: BelteriaHttpMethodType,
        client: HttpClient,
        httpProtocol: BelteriaHttpProtocol,
        host: String,
        queryParameters: Map<String, String>,
        path: List<String>,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        body: Any? = null,
        contentType: BelteriaHttpContentType,
    ): HttpResponse {
        return HttpStatement(
            builder = HttpRequestBuilder()
                .apply {
                    url {
                        protocol =
                            if (httpProtocol == BelteriaHttpProtocol.HTTPS) URLProtocol.HTTPS else URLProtocol.HTTP

                        // Only one trailing slash is stripped. For example, "example.org/" becomes
                        // "example.org", while "example.org//" keeps one slash. The host is not
                        // otherwise validated, so a scheme or path passed in here ends up in the
                        // host field.
                        this.host = host.removeSuffix("/")

                        // Query parameters are appended rather than set, so their order follows
                        // the map's iteration order. Values are encoded by Ktor when the URL is
                        // built, so callers must pass them unencoded.
                        queryParameters.forEach { (key, value) ->
                            parameters.append(key, value)
                        }

                        // When path is empty, the default path is left untouched rather than being
                        // set to an empty segment list.
                        if (path.isNotEmpty()) {
                            // Each list element becomes one path segment. For example, listOf("a",
                            // "b c") yields "/a/b%20c", with Ktor encoding each segment, so a "/"
                            // inside an element is not treated as a separator.
                            path(*path.toTypedArray())
                        }
                    }

                    headers {
                        headers.forEach { (key, value) ->
                            append(key, value)
                        }
                        // Bearer is the only BelteriaAuth handled. Any other subtype, or null, adds
                        // no Authorization header.
                        if (auth is BearerTokenAuth) {
                            // This header is appended after the caller's headers. If headers
                            // already contains "Authorization", both values are sent rather than
                            // one replacing the other.
                            append("Authorization", "Bearer ${auth.token}")
                        }
                    }

                    // A null body is replaced with EmptyContent because the builder's body cannot
                    // be null. The request then goes out with no payload.
                    this.body = body ?: EmptyContent

                    this.method = getMethodType(methodType)

                    // Content-Type is set for every POST, even when the body is null and
                    // EmptyContent is sent instead. For DELETE and PATCH it is set only when a body
                    // is present. GET never receives one here.
                    if (methodType == BelteriaHttpMethodType.POST ||
                        body != null
                    ) {
                        this.contentType(matchContentType(contentType))
                    }
                },
            client = client,
        ).execute()
    }

    /**
     * Generates a server request on the basis of the passed parameters.
     * @param fullUrl The complete url to connect to.
     * @param methodType HTTP method to use for the request. Can be GET, POST, DELETE or PATCH.
     * @param client Client object via which the request is sent.
     * @param headers Headers for the request.
     * @param auth Authentication type for the server from which the data is to be requested.
     * @param body The request body sent to the server.
     * @param contentType Content-type.
     * @return [HttpResponse] Response from the server.
     */
    private suspend fun generateRequest(
        fullUrl: String,
        methodType: BelteriaHttpMethodType,
        client: HttpClient,
        headers: Map<String, String>,
        auth: BelteriaAuth?,
        body: Any? = null,
        contentType: BelteriaHttpContentType,
    ): HttpResponse {
        return HttpStatement(
            builder = HttpRequestBuilder()
                .apply {
                    // The whole URL string is parsed by Ktor, so scheme, host, path and query must
                    // already be present and encoded in fullUrl.
                    url(fullUrl)

                    headers {
                        headers.forEach { (key, value) ->
                            append(key, value)
                        }
                        // As in the host/path overload, only BearerTokenAuth adds a header, and it
                        // is appended after any caller-supplied Authorization header.
                        if (auth is BearerTokenAuth) {
                            append("Authorization", "Bearer ${auth.token}")
                        }
                    }

                    // A null body becomes EmptyContent here as well, matching the host/path
                    // overload.
                    this.body = body ?: EmptyContent

                    this.method = getMethodType(methodType)

                    // This follows the same rule as the host/path overload: POST always gets a
                    // Content-Type, DELETE and PATCH only when they have a body, and GET never does.
                    // Both overloads have to change together, or requests for the same endpoint
                    // would get different headers depending on which overload built them.
                    if (methodType == BelteriaHttpMethodType.POST ||
                        body != null
                    ) {
                        this.contentType(matchContentType(contentType))
                    }
                },
            client = client,
        ).execute()
    }

    /**
     * Returns the corresponding HttpMethod of Ktor for a BelteriaHttpMethodType object.
     */
    private fun getMethodType(methodType: BelteriaHttpMethodType): HttpMethod {
        // The when is exhaustive over BelteriaHttpMethodType, so adding a method to that enum will
        // not compile until it is mapped here.
        return when (methodType) {
            BelteriaHttpMethodType.GET -> HttpMethod.Get
            BelteriaHttpMethodType.POST -> HttpMethod.Post
            BelteriaHttpMethodType.DELETE -> HttpMethod.Delete
            BelteriaHttpMethodType.PATCH -> HttpMethod.Patch
        }
    }

    /**
     * Returns the corresponding ContentType of Ktor for a BelteriaHttpContentType object.
     */
    private fun matchContentType(type: BelteriaHttpContentType): ContentType {
        // Any content type other than JSON or XML is sent as text/plain.
        return when (type) {
            BelteriaHttpContentType.JSON -> ContentType.Application.Json
            BelteriaHttpContentType.XML -> ContentType.Application.Xml
            else -> ContentType.Text.Plain
        }
    }
}
