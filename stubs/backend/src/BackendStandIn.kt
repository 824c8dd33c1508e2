/*
 * Stand-in for the backend servers the project calls, which these machines cannot reach: the
 * OAuth2 token endpoint, the product-list host, the EFA ticket service, the shop and the
 * personalization service. One small program on 127.0.0.1 (JDK HttpServer); every answer is
 * computed from the request, the data files in dataDir and what the program stored in memory.
 * The endpoints are listed at the top of each service's file.
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class BackendStandIn(port: Int = 0, val dataDir: String = "stubs/backend/data") {
    private val requestedPort = port
    private var server: HttpServer? = null
    private val routes = mutableListOf<Route>()

    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port"

    /** Ids handed out for stored orders, tickets, favourites and uploads: unique over the whole program. */
    private var lastId = 1000L
    fun nextId(): Long = ++lastId

    init {
        OAuth2TokenEndpoint().register(this)
        route("GET", "/products/{file}") { call ->
            val file = File(dataDir, "products/${call.pathParameters["file"]}")
            if (file.isFile) Reply(200, file.readText()) else Reply.error(404, "no product list ${file.name}")
        }
        EfaTicketService(this).register()
        Shop(this).register()
        Personalization(this).register()
    }

    /** Adds a handler for [method] and a path pattern whose `{name}` parts are read as path parameters. */
    fun route(method: String, pattern: String, handler: (Call) -> Reply) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    fun dataFile(name: String): JsonElement = Json.parseToJsonElement(File(dataDir, name).readText())

    fun start() {
        val httpServer = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val call = Call(exchange)
            val segments = exchange.requestURI.rawPath.trim('/').split('/').map { decode(it) }
            val matches = routes.filter { it.matches(segments) != null }
            val route = matches.firstOrNull { it.method == exchange.requestMethod }
            when {
                route != null -> {
                    call.pathParameters.putAll(route.matches(segments)!!)
                    route.handler(call)
                }
                matches.isNotEmpty() -> Reply.error(405, "method ${exchange.requestMethod} not allowed")
                else -> Reply.error(404, "no endpoint ${exchange.requestURI.rawPath}")
            }
        } catch (e: Exception) {
            Reply.error(400, "bad request: ${e.message}")
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        val bytes = reply.body.encodeToByteArray()
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private class Route(val method: String, val parts: List<String>, val handler: (Call) -> Reply) {
        fun matches(segments: List<String>): Map<String, String>? {
            if (segments.size != parts.size) return null
            val parameters = mutableMapOf<String, String>()
            parts.zip(segments).forEach { (part, segment) ->
                if (part.startsWith("{")) parameters[part.trim('{', '}')] = segment
                else if (part != segment) return null
            }
            return parameters
        }
    }
}

/** One request: method, query, path parameters, headers and body as read from the exchange. */
class Call(exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery ?: "")
    val pathParameters = mutableMapOf<String, String>()
    val contentType: String = exchange.requestHeaders.getFirst("Content-Type") ?: ""
    val bodyBytes: ByteArray = exchange.requestBody.readBytes()
    val body: String get() = bodyBytes.decodeToString()
    private val authorization: String? = exchange.requestHeaders.getFirst("Authorization")

    /** The bearer token of the Authorization header, or null when there is none. */
    val bearerToken: String?
        get() = authorization?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    val form: Map<String, String> get() = parseForm(body)
    val json: JsonElement get() = Json.parseToJsonElement(body)

    /**
     * Whose stored data a request reads and writes: the `sub` of a token issued by the OAuth2
     * stand-in, else the bearer token itself; null when the request has no token.
     */
    val user: String?
        get() = bearerToken?.let { token ->
            runCatching {
                Json.parseToJsonElement(Base64.getDecoder().decode(token.split('.')[1]).decodeToString())["sub"]?.stringOrNull
            }.getOrNull() ?: token
        }
}

class Reply(val status: Int, val body: String, val contentType: String = "application/json") {
    companion object {
        fun json(element: JsonElement, status: Int = 200) = Reply(status, element.toString())
        /** The error shape the ticketing requests read (ResponseError): {"Error": {"Subject", "Message", "MessageID"}}. */
        fun error(status: Int, message: String) = json(buildJsonObject {
            put("Error", buildJsonObject {
                put("Subject", reasons[status] ?: "Error")
                put("Message", message)
                put("MessageID", status)
            })
        }, status)
        private val reasons = mapOf(400 to "Bad Request", 401 to "Unauthorized", 404 to "Not Found",
            405 to "Method Not Allowed", 409 to "Conflict")
        val noToken get() = error(401, "a bearer token is required")
    }
}

fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }
    .associate { pair -> pair.substringBefore('=').let(::decode) to decode(pair.substringAfter('=', "")) }

private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)

val JsonElement.stringOrNull: String? get() = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
operator fun JsonElement?.get(key: String): JsonElement? = (this as? JsonObject)?.get(key)

fun main(args: Array<String>) {
    val standIn = BackendStandIn(args.firstOrNull()?.toInt() ?: 8080)
    standIn.start()
    println("Backend stand-in listening on ${standIn.baseUrl}")
}
