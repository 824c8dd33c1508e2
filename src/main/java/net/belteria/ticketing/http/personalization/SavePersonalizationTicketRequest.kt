package net.belteria.ticketing.http.personalization

import net.belteria.common.http.base.PostRequest
import net.belteria.ticketing.data.personalization.PersonalizationTicket

/**
 * Saves a ticket for the user; the server answers with the ticket as stored, with its id.
 */
class SavePersonalizationTicketRequest(payload: PersonalizationTicket) : PostRequest<PersonalizationTicket, PersonalizationTicket>(payload) {

    override val logTag = "SavePersonalizationTicketRequest"
    override val endPoint = "Ticket"
    override val payloadSerializer get() = PersonalizationTicket.serializer()
    override val responseSerializer get() = PersonalizationTicket.serializer()
}
