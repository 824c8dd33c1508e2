package net.belteria.ticketing.http.personalization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.personalization.PersonalizationTicket

/**
 * Lists the user's tickets saved in a collection ("Favourite" or "ExternalProduct").
 */
class PersonalizationTicketsRequest(collection: String) : GetRequest<PersonalizationTicketsRequest.Response>() {

    override val logTag = "PersonalizationTicketsRequest"
    /**
     * The collection name is the whole endpoint, e.g. Favourite or ExternalProduct.
     */
    override val endPoint = collection
    /**
     * A missing "value" key decodes to an empty list, not a failure.
     */
    override val responseSerializer get() = Response.serializer()

    /**
     * The server wraps the ticket list in an object under the key "value".
     */
    @Serializable
    data class Response(
        @SerialName("value")
        val tickets: List<PersonalizationTicket> = emptyList()
    ) : Request.Response {
        override var error: ResponseError? = null
    }
}
