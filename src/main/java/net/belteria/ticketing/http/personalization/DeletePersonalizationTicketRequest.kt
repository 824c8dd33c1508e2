package net.belteria.ticketing.http.personalization

import kotlinx.serialization.json.JsonElement
import net.belteria.common.http.HTTPMethod
import net.belteria.common.http.base.Request

/**
 * Deletes one of the user's saved tickets by its id.
 */
class DeletePersonalizationTicketRequest(id: String) : Request<JsonElement>() {

    override val logTag = "DeletePersonalizationTicketRequest"
    override val endPoint = "Ticket/$id"
    override val method = HTTPMethod.DELETE
    override val responseSerializer get() = JsonElement.serializer()
}
