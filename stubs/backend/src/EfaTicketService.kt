/*
 * Stand-in for the EFA ticket service (the journey planner's tariff requests; a server these
 * machines cannot reach). Answers are looked up in data/tariff.json by the request's parameters.
 * The EfaBackend points at it with protocol "http", host "127.0.0.1", the stand-in's port and
 * path "/efa"; every request is a GET of /efa/<request name>?<parameters> and needs no token.
 * `date` is yyyyMMdd (yyyy-MM-dd is read too) and selects the tariff version valid on that day;
 * without it today counts. `time` and `outputFormat` are read but change nothing.
 *
 *   XML_TICKETTYPE_REQUEST     type, tariff, date, time
 *       200 {"tickets": [TicketDetail...]}  the tickets of that booking scheme (may be empty)
 *   XML_TICKETDETAIL_REQUEST   tariff, ticketID, date, time, relationID (optional)
 *       200 {"ticket": TicketDetail}        the ticket, for that relation when relationID is given
 *
 * TicketDetail is written with TicketDetail's own field names; a relation key is
 * {"id", "name", "areas": [{"id", "name"}], "scopeAreas": ["..."]}.
 * 404 {"Error": ...} for an unknown tariff, no tariff version on that date, an unknown ticket or
 * relation; 400 when a required parameter is missing.
 */
package stubs.backend

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class EfaTicketService(private val standIn: BackendStandIn) {
    private val data by lazy { standIn.dataFile("tariff.json") }

    fun register() {
        standIn.route("GET", "/efa/XML_TICKETTYPE_REQUEST") { call ->
            lookup(call, "type") { tariff, type ->
                tickets(tariff).filter { it["type"]?.stringOrNull == type }.map(::detail).let { list ->
                    Reply.json(buildJsonObject { put("tickets", JsonArray(list)) })
                }
            }
        }
        standIn.route("GET", "/efa/XML_TICKETDETAIL_REQUEST") { call ->
            lookup(call, "ticketID") { tariff, ticketId ->
                val ticket = ticket(tariff, ticketId) ?: return@lookup unknownTicket(ticketId)
                val relationId = call.query["relationID"]?.takeIf { it.isNotEmpty() }
                val relation = relationId?.let { id ->
                    relations(ticket).firstOrNull { relationId(it) == id }
                        ?: return@lookup Reply.error(404, "ticket $ticketId is not sold for relation $id")
                }
                Reply.json(buildJsonObject { put("ticket", detail(ticket, relation)) })
            }
        }
    }

    /** Reads tariff and the [key] parameter, finds the tariff version valid on the request's date and hands both on. */
    private fun lookup(call: Call, key: String, answer: (JsonObject, String) -> Reply): Reply {
        val tariffName = call.query["tariff"]?.takeIf { it.isNotEmpty() } ?: return Reply.error(400, "tariff is missing")
        val value = call.query[key]?.takeIf { it.isNotEmpty() } ?: return Reply.error(400, "$key is missing")
        val tariff = tariff(tariffName, call) ?: return Reply.error(404, "no tariff $tariffName on that date")
        return answer(tariff, value)
    }

    private fun tariff(name: String, call: Call): JsonObject? {
        val date = call.query["date"]?.filter { it.isDigit() }?.takeIf { it.length == 8 }
            ?.let { LocalDate.parse(it, DateTimeFormatter.BASIC_ISO_DATE) } ?: LocalDate.now()
        return data["tariffs"]?.jsonArray.orEmpty().map { it.jsonObject }.firstOrNull { tariff ->
            tariff["tariff"]?.stringOrNull.equals(name, true) &&
                !date.isBefore(LocalDate.parse(tariff["validFrom"]?.stringOrNull)) &&
                !date.isAfter(LocalDate.parse(tariff["validTo"]?.stringOrNull))
        }
    }

    private fun tickets(tariff: JsonObject) = tariff["tickets"]?.jsonArray.orEmpty().map { it.jsonObject }
    private fun ticket(tariff: JsonObject, id: String) = tickets(tariff).firstOrNull { it["id"]?.stringOrNull == id }
    private fun relations(ticket: JsonObject) = ticket["relations"]?.jsonArray.orEmpty().map { it.jsonObject }
    private fun relationId(relation: JsonObject) = relation["relationKeys"]?.jsonArray?.firstOrNull()["id"]?.stringOrNull
    private fun unknownTicket(id: String) = Reply.error(404, "no ticket $id in this tariff")

    /** The ticket as a TicketDetail: its own fields, overridden by the relation's, properties merged. */
    private fun detail(ticket: JsonObject, relation: JsonObject? = null): JsonObject {
        val fields = ticket - "type" - "relations" + relation.orEmpty()
        val properties = ticket["properties"]?.jsonObject.orEmpty() + relation?.get("properties")?.jsonObject.orEmpty()
        return JsonObject(fields + ("properties" to JsonObject(properties)))
    }

    private fun JsonArray?.orEmpty(): List<JsonElement> = this ?: emptyList()
    private fun JsonObject?.orEmpty(): Map<String, JsonElement> = this ?: emptyMap()
}
