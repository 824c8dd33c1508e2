package net.belteria.ticketing.http.personalization

import net.belteria.common.http.base.PostRequest
import net.belteria.ticketing.data.personalization.PersonalizationTicket

/**
 * Saves a ticket in one of the user's collections; the server answers with the ticket as stored,
 * with its id.
 */
class SavePersonalizationTicketRequest(collection: String, payload: PersonalizationTicket) : PostRequest<PersonalizationTicket, PersonalizationTicket>(payload) {

    override val logTag = "SavePersonalizationTicketRequest"
    /**
     * Same endpoint as the list request: posting to the collection adds to it.
     */
    override val endPoint = collection
    /**
     * The same type is sent and returned.
     */
    override val payloadSerializer get() = PersonalizationTicket.serializer()
    override val responseSerializer get() = PersonalizationTicket.serializer()
}
