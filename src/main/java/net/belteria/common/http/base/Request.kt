package net.belteria.common.http.base

import io.ktor.client.HttpClient
import io.ktor.client.features.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.ktor.network.sockets.ConnectTimeoutException
import java.io.IOException
import java.nio.channels.UnresolvedAddressException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.serialization.KSerializer
import net.belteria.common.error.CommonError
import net.belteria.common.http.HTTPMethod
import net.belteria.common.http.HTTPRequest
import net.belteria.common.http.NotConnectedToInternetException
import net.belteria.common.http.SocketTimeoutException
import net.belteria.common.http.auth.BearerTokenAuth
import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging
import net.belteria.common.util.jsonNonstrict

/**
 * A request to one endpoint, sent with Ktor by [run] to a full URL. A caller that holds a base URL
 * adds [endPoint] to it. The body of a successful answer is parsed with [responseSerializer].
 */
abstract class Request<ResponseType> {

    /**
     * A parsed response body; [error] holds the error the server reported in it.
     */
    interface Response : KtorResponse

    /**
     * The outcome of [run]: the parsed [data], or null, and the [error], or null when all went well.
     */
    interface Result<out ResponseType> {
        val data: ResponseType
        fun error(): CommonError?
    }

    /**
     * Lazy because logTag is abstract and not yet set while this base constructor runs.
     */
    protected val logger: Logger by lazy { Logging.logger(logTag) }
    protected abstract val logTag: String
    abstract val endPoint: String
    abstract val responseSerializer: KSerializer<ResponseType>
    /**
     * Only PostRequest and its subclasses supply one.
     */
    open val payloadSerializer: KSerializer<*>? = null
    protected abstract val method: HTTPMethod

    /**
     * The body to send: null for none, else what Ktor takes as a body (an OutgoingContent).
     */
    open fun generateBody(): Any? = null

    /**
     * Sends the request to [url] with [headers] and [auth]. A 2xx answer with a body is parsed;
     * a failed connection gives a NotConnectedToInternetException or SocketTimeoutException, a
     * malformed body its parse error, as the throwable of the result.
     */
    suspend fun run(
        url: String,
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null
    ): ResultKtor<ResponseType?> = HttpClient { expectSuccess = false }.use { client ->
        var response: HttpResponse? = null
        try {
            // The client has expectSuccess = false, so 4xx and 5xx answers arrive here as
            // responses, not exceptions.
            response = HttpStatement(HttpRequestBuilder().apply {
                url(url)
                // Ktor's method is parsed from this request's HTTPMethod name, e.g. "POST".
                this.method = HttpMethod.parse(this@Request.method.name)
                headers.forEach { (key, value) -> this.headers.append(key, value) }
                // Appended after the caller's headers; other BelteriaAuth kinds add no header.
                if (auth is BearerTokenAuth) this.headers.append(HttpHeaders.Authorization, "Bearer ${auth.token}")
                // The body is set only when generateBody gives one, so a GET goes out without one.
                generateBody()?.let { body = it }
            }, client).execute()
            val text = response.readText()
            logger.debug { "${response.status} from $url" }
            // Non-2xx and blank bodies give null data; the result still carries the response and
            // its status.
            val data = if (response.status.isSuccess() && text.isNotBlank()) {
                jsonNonstrict.decodeFromString(responseSerializer, text)
            } else null
            ResultKtor(response, data)
        } catch (e: Throwable) {
            // Throws again if the coroutine was cancelled, so cancellation is never turned into a
            // failed result.
            currentCoroutineContext().ensureActive()
            logger.error(e) { "Request to $url failed" }
            // response is still null when the failure came before an answer.
            ResultKtor(response, null, mapThrowable(e, HTTPRequest(url, headers, method)))
        }
    }

    /**
     * Order matters: java.net.SocketTimeoutException is an IOException, so the timeout branch must
     * come first.
     */
    private fun mapThrowable(e: Throwable, request: HTTPRequest): Throwable = when (e) {
        is java.net.SocketTimeoutException, is ConnectTimeoutException, is HttpRequestTimeoutException ->
            SocketTimeoutException(request, e)
        is IOException, is UnresolvedAddressException -> NotConnectedToInternetException(request, e)
        else -> e
    }
}
