/*
 * Base class for HTTP requests that turn a response into a typed result. Callers use one of the
 * two run overloads, and each one delegates to an abstract request method that a subclass
 * implements. handleResponse then checks the status code and, on success, calls parse. parse turns
 * the body into text and decodes it with the subclass's serializer, then passes the value through
 * onResponseParsed. Any exception thrown along this path becomes a result that carries the error,
 * except that cancellation is rethrown.
 */
package net.belteria.common.http.request

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.KSerializer
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.client.KtorHttpClient
import net.belteria.common.http.client.BelteriaHttpClient
import net.belteria.common.http.client.BelteriaHttpContentType
import net.belteria.common.http.client.BelteriaHttpProtocol
import net.belteria.common.http.client.BelteriaHttpResponseDataType
import net.belteria.common.http.data.BelteriaHttpResponse
import net.belteria.common.http.data.BelteriaHttpResult
import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging
import net.belteria.common.util.jsonNonstrict

/**
 * The abstract base class for a network request. It holds the client used for the request.
 * The [run] method has two overloads: one taking a host and an optional path, and one taking a full URL.
 */
abstract class BelteriaHttpRequest<ResultType> {

    // region Request
    protected val logger: Logger by lazy { Logging.logger(logTag) }
    /**
     * The logger is lazy, so this is first read on the first log call, after the subclass has been
     * constructed and its override is ready.
     */
    abstract protected val logTag: String

    protected abstract suspend fun request(
        fullUrl: String,
        headers: Map<String, String>? = null,
        auth: BelteriaAuth? = null
    ): BelteriaHttpResponse

    /**
     * run the request with the given parameters. The paths can be overridden in child classes.
     * */
    suspend fun run(
        host: String,
        path: String? = null,
        queryParameters: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        auth: BelteriaAuth? = null
    ): BelteriaHttpResult<ResultType> =
        try {
            // An explicit path argument wins over the subclass's default path, and both may be
            // null.
            val urlPath = path ?: this.path
            val response = request(host, urlPath, queryParameters, headers, auth)
            logger.error { "Response status: ${response.statusCode}" }
            handleResponse(response)
        } catch (error: Throwable) {
            // ensureActive throws CancellationException if the coroutine was cancelled, so
            // cancellation is not swallowed into a failed result.
            currentCoroutineContext().ensureActive()
            logger.error(error) { "Request failed" }
            // The result has no response and no value, only the error; this also covers exceptions
            // rethrown by parse.
            BelteriaHttpResult<ResultType>(null, null, error)
        }

    /**
     * Overload for a ready-made URL: the path property and query parameters are not used.
     */
    suspend fun run(
        fullUrl: String,
        headers: Map<String, String>? = null,
        auth: BelteriaAuth? = null
    ): BelteriaHttpResult<ResultType> =
        try {
            val response = request(fullUrl, headers, auth)
            logger.error { "Response status: ${response.statusCode}" }
            handleResponse(response)
        } catch (error: Throwable) {
            currentCoroutineContext().ensureActive()
            logger.error(error) { "Request failed" }
            BelteriaHttpResult<ResultType>(null, null, error)
        }

    private fun handleResponse(response: BelteriaHttpResponse): BelteriaHttpResult<ResultType> {
        // A null status code compares unequal to true, so it counts as failure. A successful
        // result can still hold a null value, for example when the body is blank.
        return if (response.statusCode?.isSuccessful() == true) BelteriaHttpResult(response, parse(response), null)
        else {
            logger.error { "Request was not successful, status: ${response.statusCode}" }
            // Error is null here, so callers can tell an unsuccessful status from a thrown failure
            // by checking the error field.
            BelteriaHttpResult(response, null, null)
        }
    }

    protected abstract suspend fun request(
        host: String,
        path: String?,
        queryParameters: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        auth: BelteriaAuth? = null
    ): BelteriaHttpResponse

    // endregion Request

    // region Parsing
    protected abstract val responseSerializer: KSerializer<ResultType>?
    protected open val path: String? = null
    /**
     * Each request instance creates its own client.
     */
    val client: BelteriaHttpClient = KtorHttpClient()
    protected var httpProtocol: BelteriaHttpProtocol = BelteriaHttpProtocol.HTTPS
    protected var httpContentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    protected var httpResponseReturnType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING
    protected var parsingType: BelteriaHttpRequestResponseParsingType = BelteriaHttpRequestResponseParsingType.SERIALIZABLE_JSON

    protected open fun parse(httpResponse: BelteriaHttpResponse): ResultType? {
        logger.trace { "Parsing response with status ${httpResponse.statusCode}" }
        val contentData = httpResponse.contentData
        return if (contentData != null) {
            var stringData = ""
            // Content that is neither a ByteArray nor a String leaves stringData empty, so the
            // blank check below returns null.
            if (contentData is ByteArray)
                try {
                    contentData.decodeToString().let {
                        stringData = it
                    }
                } catch (error: Throwable) {
                    logger.error { "Could not decode response data: $contentData" }
                    throw error
                }
            else if (contentData is String)
                stringData = contentData
            try {
                logger.debug { "Decoded Response: $stringData" }
                when (parsingType) {
                    BelteriaHttpRequestResponseParsingType.SERIALIZABLE_JSON ->
                        if (stringData.trim().isEmpty()) {
                            null
                        } else onResponseParsed(
                            jsonNonstrict.decodeFromString(
                                responseSerializer ?: return null,
                                stringData.trim()
                            )
                        )
                    else -> null
                }
            } catch (error: Throwable) {
                logger.error(error) { "Could not parse response with status ${httpResponse.statusCode}" }
                // Rethrown so that run catches it and wraps it into an error result.
                throw error
            }
        } else null
    }

    /**
     * Hook for subclasses to adjust or replace the decoded value. It is only reached for non-blank
     * JSON that decoded without error.
     */
    protected open fun onResponseParsed(response: ResultType): ResultType {
        return response
    }
    // endregion Parsing
}
