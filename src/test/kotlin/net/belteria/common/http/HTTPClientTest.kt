package net.belteria.common.http

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class HTTPClientTest {
    private val server = EchoServer()

    @After
    fun stop() = server.stop()

    /**
     * The body is assumed present. A response without one fails here, with a NullPointerException,
     * before any assertion runs.
     */
    private fun echo(response: HTTPResponse) = Json.decodeFromString(Echo.serializer(), response.body!!.decodeToString())

    @Test
    fun syncAndAsyncCallsReturnStatusHeadersAndBody() {
        val get = HTTPClient().getSync("${server.url}/a?b=1")
        assertEquals(HTTPStatusCode(200, "OK"), get.statusCode)
        assertEquals(listOf("yes"), get.headers["Echo"])
        assertEquals(Echo("GET", "/a", "b=1"), echo(get))

        val request = HTTPRequest("${server.url}/p", mapOf("X-Tag" to "t", HTTPHeaders.contentType to "text/plain"), HTTPMethod.POST, "hi".encodeToByteArray())
        assertEquals(Echo("POST", "/p", type = "text/plain", tag = "t", body = "hi"), echo(HTTPClient().runSync(request)))

        // An error status still gives its body, read from the error stream.
        val notFound = runBlocking { HTTPClient().runAsync(HTTPRequest("${server.url}/status/404")) }
        assertEquals(HTTPStatusCode(404, "Not Found"), notFound.statusCode)
        assertTrue(notFound.statusCode.isClientError() && !notFound.statusCode.isSuccessful())
        assertEquals("/status/404", echo(notFound).path)
    }

    @Test
    fun refusedConnectionRaisesNotConnectedToInternet() {
        // Read before stopping, so the URL still names the port that now refuses connections.
        val url = server.url
        server.stop()
        // A refused connection surfaces as NotConnectedToInternetException, and it carries the
        // request that failed.
        val e = assertThrows(NotConnectedToInternetException::class.java) { HTTPClient().getSync(url) }
        assertEquals(url, e.request.url)
    }

    @Test
    fun bodyOnGetIsRefused() {
        // A GET with a body is rejected with IllegalStateException.
        assertThrows(IllegalStateException::class.java) {
            HTTPClient().runSync(HTTPRequest(server.url, body = "x".encodeToByteArray()))
        }
    }
}
