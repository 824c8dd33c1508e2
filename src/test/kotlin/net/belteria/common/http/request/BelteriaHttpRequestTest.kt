/*
 * Drives the GET, POST, PATCH and JSON DELETE request bases against a local EchoServer by full
 * URL. It compares the echoed method, path, query, auth, header and body. Each nested subclass
 * sets plain HTTP in its init block, and all but GET send an Echo payload as JSON. Further tests
 * cover how error statuses, empty or malformed bodies and an unreachable host surface through
 * result.error. The last test checks that cancelling the calling coroutine stops a request whose
 * server never answers.
 */
package net.belteria.common.http.request

import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import net.belteria.common.error.CommonError
import net.belteria.common.http.Echo
import net.belteria.common.http.EchoServer
import net.belteria.common.http.auth.BearerTokenAuth
import net.belteria.common.http.client.BelteriaHttpProtocol
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class BelteriaHttpRequestTest {
    private val server = EchoServer()
    private val payload = Echo(method = "m", body = "b")
    private val auth = BearerTokenAuth("tok")

    @After
    fun stop() = server.stop()

    class Get : GetHttpRequest<Echo>() {
        override val logTag = "Get"
        override val responseSerializer = Echo.serializer()
        init { httpProtocol = BelteriaHttpProtocol.HTTP }
    }

    class Post(payload: Echo) : PostHttpRequest<Echo, Echo>(payload) {
        override val logTag = "Post"
        override val responseSerializer = Echo.serializer()
        override val payloadSerializer = Echo.serializer()
        override fun generateBody() = Json.encodeToString(payloadSerializer, payload)
        init { httpProtocol = BelteriaHttpProtocol.HTTP }
    }

    class Patch(payload: Echo) : PatchHttpRequest<Echo, Echo>(payload) {
        override val logTag = "Patch"
        override val responseSerializer = Echo.serializer()
        override val payloadSerializer = Echo.serializer()
        override fun generateBody() = Json.encodeToString(payloadSerializer, payload)
        init { httpProtocol = BelteriaHttpProtocol.HTTP }
    }

    /**
     * Unlike Post and Patch, no generateBody is given here; check still expects the payload as a
     * JSON body, so the JsonDelete base must produce it.
     */
    class Delete(payload: Echo) : JsonDeleteHttpRequest<Echo, Echo>(payload) {
        override val logTag = "Delete"
        override val responseSerializer = Echo.serializer()
        override val payloadSerializer = Echo.serializer()
        init { httpProtocol = BelteriaHttpProtocol.HTTP }
    }

    /**
     * A fresh request of each kind per call, paired with the method name the server should report.
     */
    private fun requests() = listOf("GET" to Get(), "POST" to Post(payload), "PATCH" to Patch(payload), "DELETE" to Delete(payload))

    /**
     * Checks one echoed request. Body and content type are compared only for methods that send a
     * payload, and the type must equal application/json exactly, not just start with it.
     */
    private fun check(method: String, echo: Echo?, path: String, query: String?) {
        assertEquals(method, echo!!.method)
        assertEquals(path, echo.path)
        assertEquals(query, echo.query)
        assertEquals("Bearer tok", echo.auth)
        assertEquals("t", echo.tag)
        if (method != "GET") assertEquals(payload, Json.decodeFromString(Echo.serializer(), echo.body))
        if (method != "GET") assertEquals("$method body as JSON", "application/json", echo.type)
    }

    @Test
    fun eachMethodReachesTheServerByFullUrl() = runBlocking {
        requests().forEach { (method, request) ->
            val result = request.run(fullUrl = "${server.url}/x?q=1", headers = mapOf("X-Tag" to "t"), auth = auth)
            assertNull(result.error)
            check(method, result.data, "/x", "q=1")
        }
    }

    @Test
    fun errorStatusEmptyOrMalformedBodyAndUnreachableHost() = runBlocking {
        val failed = Post(payload).run(fullUrl = "${server.url}/status/500")
        assertNull(failed.data)
        // Here the error is a CommonError carrying both the status and its reason phrase.
        assertEquals(CommonError(500, "Internal Server Error"), failed.error)

        val empty = Get().run(fullUrl = "${server.url}/empty")
        assertNull(empty.data)
        assertNull(empty.error)
        assertNotNull(Get().run(fullUrl = "${server.url}/bad").error)

        // Keep the URL before stopping so the last request targets a port with no listener.
        val url = server.url
        server.stop()
        assertNotNull(Get().run(fullUrl = url).error)
    }

    @Test
    fun cancellingTheCallerCancelsTheRequest() = runBlocking {
        // The server takes the connection and never answers.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            var returned = false
            // On Dispatchers.IO the request runs off the runBlocking thread, which stays free to
            // wait and cancel.
            val job = launch(Dispatchers.IO) {
                Get().run(fullUrl = "http://127.0.0.1:${silent.localPort}/")
                returned = true
            }
            // Half a second lets the request connect and start waiting before it is cancelled.
            delay(500)
            job.cancelAndJoin()
            // cancelAndJoin returns only after the job has ended, so the flag is read once the
            // coroutine is done; it stays false only if run did not complete normally.
            assertFalse(returned)
        }
    }
}
