/*
 * Describes a GET request whose response is decoded by the generated serializer of Response, where
 * the "tickets" key fills ticketDetails and a missing key leaves it null.
 */
package net.belteria.ticketing.http.efa

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.TicketDetail

class TicketTypeRequest : GetRequest<TicketTypeRequest.Response>() {

    @Serializable
    data class Response(
        @SerialName("tickets") val ticketDetails: List<TicketDetail>? = null
    ) : Request.Response {
        /**
         * Only code inside Response can reassign the error; callers can read it but not replace
         * it.
         */
        override var error: ResponseError? = null
            private set
    }

    override val endPoint = ""
    override val logTag = "TicketTypeRequest"
    override val responseSerializer: KSerializer<Response>
        get() = Response.serializer()
}
