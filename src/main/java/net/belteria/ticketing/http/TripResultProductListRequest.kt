/*
 * Describes a GET request that sends no body and decodes its JSON reply into product blueprints
 * read from the "Products" key.
 */
package net.belteria.ticketing.http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.blueprint.ParentProductBlueprint

class TripResultProductListRequest
    : GetRequest<TripResultProductListRequest.Response>() {
    override val responseSerializer: KSerializer<Response>
        get() = Response.serializer()
    // Null here means the request has no payload to serialize.
    override val payloadSerializer: KSerializer<*>?
        get() = null
    override val endPoint: String = ""
    override val logTag = "TripResultProductListRequest"

    @Serializable
    data class Response(
            @SerialName("Products")
            val products: List<ParentProductBlueprint>
    ) : Request.Response {
        /**
         * Starts as null, and the private setter means code outside Response can read it but never
         * assign it.
         */
        override var error: ResponseError? = null
            private set
    }
}
