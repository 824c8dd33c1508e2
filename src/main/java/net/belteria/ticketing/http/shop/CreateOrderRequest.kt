/*
 * Builds a POST request to the shop's order-creation endpoint. A Payload of orders, shared options
 * and a voucher code is sent, and the reply is read into a Response with per-order results, a
 * redirect URL or an error. The base PostRequest receives the endpoint path, the log tag and both
 * serializers.
 */
package net.belteria.ticketing.http.shop

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.PostRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.jsonTicketingParser
import net.belteria.ticketing.data.shop.CommonOption
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.data.shop.OrderResult

class CreateOrderRequest (payload: Payload): PostRequest<CreateOrderRequest.Payload, CreateOrderRequest.Response>(payload) {

    /**
     * Omitted arguments default to empty lists and an empty voucher code. The JSON keys come from
     * the SerialName values, not from the property names.
     */
    @Serializable
    data class Payload(
        @SerialName("Purchase") val orders: List<Order> = listOf(),
        @SerialName("CommonOptions") val commonOptions: List<CommonOption> = listOf(),
        @SerialName("Voucher") val voucherCode: String = ""
    )

    /**
     * Only orders has a default. redirectUrl and error must be passed when a Response is built in
     * code.
     */
    @Serializable
    data class Response(
        @SerialName("Orders") val orders: List<OrderResult>? = null,
        @SerialName("RedirectUrl") val redirectUrl: String?,
        @SerialName("Error") override val error: ResponseError?
    ): Request.Response {
        fun toJson() = jsonTicketingParser.encodeToString(serializer(), this)

        companion object {
            // Any Throwable raised while decoding, such as one from malformed JSON, is caught and
            // returned as null, so a null result carries no reason.
            fun fromJson(str: String): Response? {
                try {
                    return jsonTicketingParser.decodeFromString(serializer(), str)
                } catch (t: Throwable) {
                    return null
                }
            }
        }
    }

    override val endPoint = "Shop/CreateOrder"
    /**
     * This is the runtime class's simple name, which here is "CreateOrderRequest".
     */
    override val logTag = this::class.java.simpleName
    override val payloadSerializer get() = Payload.serializer()
    override val responseSerializer get() = Response.serializer()
}
