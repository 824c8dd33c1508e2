/*
 * Stand-in for the personalization service (a server these machines cannot reach): favourites,
 * external products and ticket entitlements (permit images), kept in memory per user. The
 * PersonalizationBackend points at "<base URL>/Personalization". Every request needs
 * `Authorization: Bearer <token>`, else 401.
 *
 *   GET    /Personalization/TicketEntitlement       200 {"value": [TicketEntitlement...]}
 *   POST   /Personalization/TicketEntitlement       multipart/form-data, parts named "Files":
 *          200 [id...], one new stored entitlement per file part; 400 without a Files part.
 *   GET    /Personalization/Favourite               200 {"value": [PersonalizationTicket...]}
 *   POST   /Personalization/Favourite               body PersonalizationTicket without ID:
 *          200 the stored PersonalizationTicket with its new ID and Created; 400 without Key.
 *   DELETE /Personalization/Favourite/{id}          200 the removed PersonalizationTicket; 404 not the user's.
 *   GET, POST, DELETE /Personalization/ExternalProduct[/{id}]   the same for external products.
 */
package stubs.backend

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class Personalization(private val standIn: BackendStandIn) {
    private class Upload(val entitlement: JsonObject, val image: ByteArray)

    private val lists = mutableMapOf<String, MutableList<JsonObject>>()
    private val uploads = mutableMapOf<String, MutableList<Upload>>()
    private val userIds = mutableMapOf<String, Long>()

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
        standIn.route("GET", "/Personalization/TicketEntitlement") { call ->
            call.user?.let { user -> value(JsonArray(uploads[user].orEmpty().map { it.entitlement })) } ?: Reply.noToken
        }
        standIn.route("POST", "/Personalization/TicketEntitlement") { call -> call.user?.let { upload(call, it) } ?: Reply.noToken }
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

    private fun upload(call: Call, user: String): Reply {
        val files = multipartParts(call).filter { it.first == "Files" }
        if (files.isEmpty()) return Reply.error(400, "no part named Files")
        val ids = files.map { (_, fileName, image) ->
            val id = standIn.nextId()
            val entitlement = buildJsonObject {
                put("ID", id)
                put("UserID", userIds.getOrPut(user) { standIn.nextId() })
                put("Annotation", "${fileName ?: "image"}, ${image.size} bytes, awaiting review")
                put("EligibleUntil", JsonNull)
                put("Created", now())
                put("Ticket", JsonArray(emptyList()))
            }
            uploads.getOrPut(user) { mutableListOf() } += Upload(entitlement, image)
            JsonPrimitive(id)
        }
        return Reply.json(JsonArray(ids))
    }

    /** The parts of a multipart/form-data body as (name, file name, bytes). */
    private fun multipartParts(call: Call): List<Triple<String?, String?, ByteArray>> {
        val boundary = call.contentType.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() } ?: return emptyList()
        // ISO-8859-1 maps each byte to one char, so the image bytes survive the split unchanged.
        val text = String(call.bodyBytes, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filterNot { it.startsWith("--") }.mapNotNull { part ->
            val headers = part.substringBefore("\r\n\r\n", "")
            if (headers.isEmpty()) return@mapNotNull null
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            // Values come quoted or bare (Ktor writes `name=Files`).
            fun attribute(key: String) = Regex("""(?:^|[;\s])$key=(?:"([^"]*)"|([^;\r\n]*))""").find(headers)
                ?.groupValues?.let { it[1].ifEmpty { it[2] } }
            Triple(attribute("name"), attribute("filename"), content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}
