/*
 * Declares a GET request whose response reads the JSON field "value" into a list of ticket
 * entitlements, falling back to an empty list when that field is absent.
 */
package net.belteria.ticketing.http.personalization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.personalization.TicketEntitlement
import net.belteria.common.http.base.Request

class TicketPermissionsRequest : GetRequest<TicketPermissionsRequest.Response>() {

    override val logTag = "TicketPermissionsRequest"
    override val endPoint = ""
    override val responseSerializer get() = Response.serializer()

    @Serializable
    data class Response(
        @SerialName("value")
        val entitlements: List<TicketEntitlement> = emptyList()
    ) : Request.Response {

        // Starts as null; being mutable, it can be assigned after the body is decoded.
        override var error: ResponseError? = null
    }
}
