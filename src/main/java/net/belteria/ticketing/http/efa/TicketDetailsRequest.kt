/*
 * Describes a GET request whose JSON reply decodes into Response, with one TicketDetail under the
 * "ticket" key; responseSerializer hands that decoder to the GetRequest base.
 */
package net.belteria.ticketing.http.efa

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.TicketDetail

class TicketDetailsRequest : GetRequest<TicketDetailsRequest.Response>() {
    override val endPoint: String
        get() = ""

    override val responseSerializer: KSerializer<Response> get() = Response.serializer()

    /**
     * A missing "ticket" key decodes to a null ticketDetail rather than failing, because of the
     * default.
     */
    @Serializable
    data class Response(
        @SerialName("ticket")
        val ticketDetail: TicketDetail? = null
    ) : Request.Response {
        // As a body property with a backing field and a default, this is read from an optional
        // "error" key; the private setter leaves it to decoding or Response itself.
        override var error: ResponseError? = null
            private set
    }

    override val logTag: String
        get() = "TicketDetailsRequest"
}
