/*
 * Describes a GET request with no payload whose reply decodes into a list of ticket stops, built
 * the same way as ProductInstanceRequest apart from the element type and the JSON key.
 */
package net.belteria.ticketing.http.efa

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.TicketStop

internal class StopZoneRequest : GetRequest<StopZoneRequest.Response>() {

    override val endPoint: String = ""
    override val logTag: String = "StopZoneRequest"
    override val responseSerializer: KSerializer<Response>
        get() = Response.serializer()
    override val payloadSerializer: KSerializer<*>?
        get() = null

    /**
     * The reply's stops key fills the instances property; when that key is absent, the default
     * leaves the list null.
     */
    @Serializable
    data class Response(
        @SerialName("stops")
        val instances: List<TicketStop>? = null
    ) : Request.Response {
        override var error: ResponseError? = null
            private set
    }

}
