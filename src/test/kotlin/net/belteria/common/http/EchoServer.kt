package net.belteria.common.http

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** What [EchoServer] answers: the request it got. */
@Serializable
data class Echo(
    val method: String = "", val path: String = "", val query: String? = null,
    val auth: String? = null, val type: String? = null, val tag: String? = null, val body: String = ""
)

/**
 * Test server on 127.0.0.1 that answers each request with an [Echo] of it as JSON and the header
 * "Echo: yes". Paths pick the answer: "/status/<code>" that status, "/empty" no body,
 * "/bad" a malformed body.
 */
class EchoServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            val echo = buildJsonObject {
                put("method", ex.requestMethod)
                put("path", path)
                put("query", ex.requestURI.rawQuery)
                put("auth", ex.requestHeaders.getFirst("Authorization"))
                put("type", ex.requestHeaders.getFirst("Content-Type"))
                put("tag", ex.requestHeaders.getFirst("X-Tag"))
                put("body", ex.requestBody.readBytes().decodeToString())
            }.toString()
            val body = when {
                path.endsWith("/empty") -> ""
                path.endsWith("/bad") -> "{\"method\": "
                else -> echo
            }.encodeToByteArray()
            ex.responseHeaders.add("Echo", "yes")
            ex.sendResponseHeaders(path.substringAfter("/status/", "200").toInt(), if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
