/*
 * Stand-in for the personalization service (a server these machines cannot reach): favourites,
 * external products, kept in memory per user, and ticket entitlement (permit image) uploads. The
 * PersonalizationBackend points at "<base URL>/Personalization". Every request needs
 * `Authorization: Bearer <token>`, else 401.
 *
 *   POST   /Personalization/TicketEntitlement       multipart/form-data, parts named "Files":
 *          200 [id...], one new entitlement id per file part; 400 without a Files part.
 *   GET    /Personalization/Favourite               200 {"value": [PersonalizationTicket...]}
 *   POST   /Personalization/Favourite               body PersonalizationTicket without ID:
 *          200 the stored PersonalizationTicket with its new ID and Created; 400 without Key.
 *   DELETE /Personalization/Favourite/{id}          200 the removed PersonalizationTicket; 404 not the user's.
 *   GET, POST, DELETE /Personalization/ExternalProduct[/{id}]   the same for external products.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class Personalization(private val standIn: BackendStandIn) {
    private val lists = mutableMapOf<String, MutableList<JsonObject>>()

    fun register() {
        listOf("Favourite", "ExternalProduct").forEach { name ->
            standIn.route("GET", "/Personalization/$name") { call ->
                call.user?.let { user -> value(JsonArray(list(user, name))) } ?: Reply.noToken
            }
            standIn.route("POST", "/Personalization/$name") { call -> call.user?.let { save(call, it, name) } ?: Reply.noToken }
            standIn.route("DELETE", "/Personalization/$name/{id}") { call ->
                val user = call.user ?: return@route Reply.noToken
                val list = list(user, name)
                val item = list.firstOrNull { it["ID"]?.stringOrNull == call.pathParameters["id"] }
                    ?: return@route Reply.error(404, "no ${name.lowercase()} ${call.pathParameters["id"]}")
                list.remove(item)
                Reply.json(item)
            }
        }
        standIn.route("POST", "/Personalization/TicketEntitlement") { call -> call.user?.let { upload(call) } ?: Reply.noToken }
    }

    private fun list(user: String, name: String) = lists.getOrPut("$user/$name") { mutableListOf() }

    private fun value(items: JsonArray) = Reply.json(buildJsonObject { put("value", items) })

    private fun save(call: Call, user: String, name: String): Reply {
        val posted = call.json.jsonObject
        if (posted["Key"]?.stringOrNull.isNullOrEmpty()) return Reply.error(400, "the ${name.lowercase()} has no Key")
        val stored = JsonObject(posted + mapOf("ID" to JsonPrimitive(standIn.nextId()), "Created" to JsonPrimitive(now())))
        list(user, name) += stored
        return Reply.json(stored)
    }

    private fun upload(call: Call): Reply {
        val files = multipartPartNames(call).filter { it == "Files" }
        if (files.isEmpty()) return Reply.error(400, "no part named Files")
        return Reply.json(JsonArray(files.map { JsonPrimitive(standIn.nextId()) }))
    }

    /** The names of the parts of a multipart/form-data body. */
    private fun multipartPartNames(call: Call): List<String?> {
        val boundary = call.contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyList()
        // ISO-8859-1 maps each byte to one char, so image bytes cannot break the split.
        val text = String(call.bodyBytes, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { part ->
            val headers = part.substringBefore("\r\n\r\n", "")
            if (headers.isEmpty()) return@mapNotNull null
            // Values come quoted or bare (Ktor writes `name=Files`).
            Regex("""(?:^|[;\s])name=(?:"([^"]*)"|([^;\r\n]*))""").find(headers)?.groupValues?.let { it[1].ifEmpty { it[2] } }
        }
    }
}
