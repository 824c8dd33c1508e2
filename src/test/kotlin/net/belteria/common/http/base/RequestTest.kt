/*
 * Exercises the GetRequest, PostRequest and MultipartPostRequestKtor bases end to end against a
 * local EchoServer, whose reply is an Echo describing the request it received. Each nested
 * subclass supplies only a log tag, an end point and serializers, while run takes the URL, headers
 * and auth. The tests read the outcome through data and error(). JUnit makes a new instance for
 * each test, so each test gets its own server, stopped after it.
 */
package net.belteria.common.http.base

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.http.Echo
import net.belteria.common.http.EchoServer
import net.belteria.common.http.auth.BearerTokenAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RequestTest {
    private val server = EchoServer()

    /**
     * Runs after each test, including the one that has already stopped the server itself.
     */
    @After
    fun stop() = server.stop()

    class EchoGet : GetRequest<Echo>() {
        override val logTag = "EchoGet"
        override val endPoint = "get"
        override val responseSerializer = Echo.serializer()
    }

    class EchoPost(payload: Echo) : PostRequest<Echo, Echo>(payload) {
        override val logTag = "EchoPost"
        override val endPoint = "post"
        override val responseSerializer = Echo.serializer()
        override val payloadSerializer = Echo.serializer()
    }

    class EchoUpload(payload: ByteArray) : MultipartPostRequestKtor<ByteArray, Echo>(payload) {
        override val logTag = "EchoUpload"
        override val endPoint = "upload"
        override val responseSerializer = Echo.serializer()
        override val payloadSerializer = kotlinx.serialization.builtins.ByteArraySerializer()
        /**
         * Sends the raw bytes as one form part named Files; the upload test then looks for
         * name=Files and the bytes' text in the echoed body.
         */
        override fun generateBody() = MultiPartFormDataContent(formData { append("Files", payload) })
    }

    @Test
    fun getPostAndMultipartRequestsReachTheServerAndParseTheAnswer() = runBlocking {
        val auth = BearerTokenAuth("tok")
        // The query string, the X-Tag header and the bearer token all come back in the Echo, so
        // one assertion checks that URL, headers and auth were each applied.
        val get = EchoGet().run(url = "${server.url}/get?a=1", headers = mapOf("X-Tag" to "t"), auth = auth)
        assertNull(get.error())
        assertEquals(Echo("GET", "/get", "a=1", "Bearer tok", tag = "t"), get.data)

        val payload = Echo(method = "m", body = "b")
        val post = EchoPost(payload).run(url = "${server.url}/post", auth = auth)
        assertEquals("POST", post.data!!.method)
        assertEquals("Bearer tok", post.data!!.auth)
        assertTrue(post.data!!.type!!.startsWith("application/json"))
        // The echoed body is the JSON the request sent, so decoding it must give back the original
        // payload.
        assertEquals(payload, Json.decodeFromString(Echo.serializer(), post.data!!.body))

        val upload = EchoUpload("PNG".encodeToByteArray()).run(url = "${server.url}/upload")
        assertTrue(upload.data!!.type!!.startsWith("multipart/form-data"))
        assertTrue(upload.data!!.body.contains("name=Files") && upload.data!!.body.contains("PNG"))
    }

    @Test
    fun errorStatusEmptyOrMalformedBodyAndRefusedConnection() = runBlocking {
        // A 404 reply yields no data and an error whose code is the HTTP status itself.
        val notFound = EchoGet().run(url = "${server.url}/status/404")
        assertNull(notFound.data)
        assertEquals(404, notFound.error()!!.code)

        // An empty body counts as neither data nor error.
        val empty = EchoGet().run(url = "${server.url}/empty")
        assertNull(empty.data)
        assertNull(empty.error())

        // A body that does not parse as Echo maps to the InternalError code rather than to an HTTP
        // status.
        assertEquals(CommonErrorCodes.InternalError.code, EchoGet().run(url = "${server.url}/bad").error()!!.code)

        // The URL is kept before stopping, so the request goes to a port with nothing listening
        // and must map to NoInternetConnection.
        val url = server.url
        server.stop()
        assertEquals(CommonErrorCodes.NoInternetConnection.code, EchoGet().run(url = url).error()!!.code)
    }
}
