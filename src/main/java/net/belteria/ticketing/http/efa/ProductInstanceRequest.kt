/*
 * Describes a GET request that sends no payload and decodes its reply into Response, an optional
 * list of product instances, through the serializer generated for that class.
 */
package net.belteria.ticketing.http.efa

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.ProductInstance

internal class ProductInstanceRequest : GetRequest<ProductInstanceRequest.Response>() {

    override val endPoint: String = ""
    override val logTag: String = "ProductInstanceRequest"
    override val responseSerializer: KSerializer<Response>
        get() = Response.serializer()
    override val payloadSerializer: KSerializer<*>?
        get() = null

    /**
     * A reply without an instances key still decodes, because the property's default leaves the
     * list null.
     */
    @Serializable
    data class Response(
        val instances: List<ProductInstance>? = null
    ) : Request.Response {
        override var error: ResponseError? = null
            private set
    }

}
