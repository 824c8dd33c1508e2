package net.belteria.ticketing.http.personalization

import kotlinx.serialization.json.JsonElement
import net.belteria.common.http.HTTPMethod
import net.belteria.common.http.base.Request

/**
 * Deletes a ticket from one of the user's collections by its id.
 */
class DeletePersonalizationTicketRequest(collection: String, id: String) : Request<JsonElement>() {

    override val logTag = "DeletePersonalizationTicketRequest"
    /**
     * The path is the collection then the id, e.g. Favourite/42.
     */
    override val endPoint = "$collection/$id"
    override val method = HTTPMethod.DELETE
    /**
     * The answer body is kept as raw JSON.
     */
    override val responseSerializer get() = JsonElement.serializer()
}
