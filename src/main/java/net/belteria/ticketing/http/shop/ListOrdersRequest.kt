/*
 * Describes a POST call to the "Shop/ListOrders" endpoint, giving the PostRequest base its
 * endpoint, log tag and the serializers for both directions. Payload sends a From/To date range as
 * ISO 8601 text together with paging and ordering numbers. Response reads back the "Orders" list
 * and an "Error".
 */
package net.belteria.ticketing.http.shop

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.PostRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.jsonTicketingParser

class ListOrdersRequest(payload: Payload) : PostRequest<ListOrdersRequest.Payload, ListOrdersRequest.Response>(payload) {
    override val endPoint: String = "Shop/ListOrders"
    /**
     * A fresh serializer is fetched on every access instead of being stored.
     */
    override val payloadSerializer: KSerializer<Payload>
        get() = Payload.serializer()
    override val responseSerializer: KSerializer<Response>
        get() = Response.serializer()

    override val logTag: String = "ListOrdersRequest"

    @Serializable
    data class Payload(
        @SerialName("From")
        @Serializable(with = ISO8601DateTimeSerializer::class)
        var from: DateTime,
        @SerialName("To")
        @Serializable(with = ISO8601DateTimeSerializer::class)
        var to: DateTime,
        @SerialName("Index")
        val index: Int,
        @SerialName("MaxNumber")
        val maxNumber: Int,
        @SerialName("ListOrder")
        val listOrder: Int
    )

    @Serializable
    data class Response(
        @SerialName("Orders")
        val listOrdersResults: List<OrderResult>? = null,
        @SerialName("Error")
        override val error: ResponseError?
    ) : Request.Response {

        fun toJson(): String {
            return jsonTicketingParser.encodeToString(serializer(), this)
        }

        companion object {
            /**
             * Any Throwable thrown during decoding yields null instead of propagating, so callers
             * must handle a null result.
             */
            fun fromJson(str: String): Response? = try {
                jsonTicketingParser.decodeFromString(serializer(), str)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
