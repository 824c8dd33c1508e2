/*
 * Performs one HTTP exchange over HttpURLConnection and returns status, headers and body as an
 * HTTPResponse. HTTPClient's sync and async methods all end in httpRequestAsync, which turns
 * low-level I/O failures into this package's exceptions. httpRequestAsyncImpl configures the
 * connection, copies headers, streams any body, then reads the response, blocking the calling
 * thread even when reached from a suspend function.
 */
package net.belteria.common.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import net.belteria.common.util.DateTime
import net.belteria.common.util.concurrent.runBlocking

class HTTPClient {

    @Throws(InterruptedException::class)
    fun runSync(request: HTTPRequest): HTTPResponse {
        return runBlocking { httpRequestAsync(request) }
    }

    @Throws(InterruptedException::class)
    fun getSync(url: String): HTTPResponse {
        return runSync(HTTPRequest(url))
    }

    suspend fun runAsync(request: HTTPRequest): HTTPResponse {
        return httpRequestAsync(request)
    }

    suspend fun getAsync(url: String): HTTPResponse {
        return runAsync(HTTPRequest(url))
    }
}

suspend fun httpRequestAsync(request: HTTPRequest): HTTPResponse {
    // The timeout catch must come before the IOException catch, since both
    // java.net.SocketTimeoutException and UnknownHostException are IOException subclasses.
    return try {
        httpRequestAsyncImpl(request)
    } catch (e: java.net.SocketTimeoutException) {
        throw SocketTimeoutException(
                request = request,
                cause = e
        )
    } catch (e: UnknownHostException) {
        throw NotConnectedToInternetException(
                request = request,
                cause = e
        )
    } catch (e: IOException) {
        throw NotConnectedToInternetException(
                request = request,
                cause = e
        )
    }
}

fun httpRequestAsyncImpl(request: HTTPRequest): HTTPResponse {
    val requestTime = DateTime()
    val payload = request.body
    // An explicit Content-Length header wins over the body size; a non-numeric header value throws
    // NumberFormatException before any connection opens.
    val contentLength: Long? = request.headers[HTTPHeaders.contentLength]?.toLong() ?: payload?.size?.toLong()

    val connection: HttpURLConnection = getProxyAwareConnection(request)

    // Timeouts are in milliseconds, so the default 30 seconds becomes 30000.
    connection.connectTimeout = request.timeOutSeconds * 1000
    connection.readTimeout = request.timeOutSeconds * 1000
    connection.requestMethod = request.requestMethod.name
    connection.useCaches = false
    connection.instanceFollowRedirects = true


    request.headers.forEach {
        connection.addRequestProperty(it.key, it.value)
    }
    if (payload != null) {
        // A body on GET or HEAD makes error() throw IllegalStateException, which none of
        // httpRequestAsync's catches convert.
        if (!listOf(HTTPMethod.GET, HTTPMethod.HEAD).contains(request.requestMethod)) {
            if (contentLength == null && connection.getRequestProperty(HTTPHeaders.transferEncoding) == null) {
                connection.addRequestProperty(HTTPHeaders.transferEncoding, "chunked")
            }
            if (contentLength != null) {
                // Fixed-length mode needs the size up front; otherwise chunk length 0 selects the
                // connection's default chunk size.
                connection.setFixedLengthStreamingMode(contentLength.toInt())
            } else {
                connection.setChunkedStreamingMode(0)
            }
            connection.doOutput = true
            connection.outputStream.write(payload)
        } else {
            error("Request of type ${request.requestMethod} couldn't send a body.")
        }
    }
    connection.connect()
    val code = connection.responseCode
    // From status 400 up the payload comes from errorStream, which may be null, leaving body null.
    val body = if (code < 400) {
        connection.inputStream?.readBytes()
    } else {
        connection.errorStream?.readBytes()
    }
    @Suppress("UNCHECKED_CAST")
    val headers = connection.headerFields as Map<String, List<String>>
    return HTTPResponse(
            statusCode = HTTPStatusCode.fromCode(code),
            requestTime = requestTime,
            headers = headers,
            body = body
    )
}

private fun getProxyAwareConnection(request: HTTPRequest): HttpURLConnection {
//    TODO: what about proxy?
    return URL(request.url).openConnection() as HttpURLConnection
}
