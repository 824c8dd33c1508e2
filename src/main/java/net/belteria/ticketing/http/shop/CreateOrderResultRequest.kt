/*
 * Posts a CreateOrderResultPayload to Shop/CreateOrderResult and reads the "Orders" and "Error"
 * keys of the answer into Response.
 */
package net.belteria.ticketing.http.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.PostRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.shop.CreateOrderResultPayload
import net.belteria.ticketing.data.shop.OrderResult

/**
 * Sends the shop the result of a payment made elsewhere; the shop answers with the orders it
 * completed.
 */
class CreateOrderResultRequest(payload: CreateOrderResultPayload) : PostRequest<CreateOrderResultPayload, CreateOrderResultRequest.Response>(payload) {

    /**
     * Both fields default to null, so an answer lacking either key still decodes; a missing order
     * list stays null, not empty.
     */
    @Serializable
    data class Response(
        @SerialName("Orders") val orders: List<OrderResult>? = null,
        @SerialName("Error") override val error: ResponseError? = null
    ) : Request.Response

    override val endPoint = "Shop/CreateOrderResult"
    override val logTag = "CreateOrderResultRequest"
    /**
     * The body is written with the same payload type the constructor takes, and the answer is read
     * as Response.
     */
    override val payloadSerializer get() = CreateOrderResultPayload.serializer()
    override val responseSerializer get() = Response.serializer()
}
