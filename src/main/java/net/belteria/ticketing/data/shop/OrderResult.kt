/*
 * Models one shop order in the ticketing JSON and converts it to and from text through the shared
 * jsonTicketingParser.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.jsonTicketingParser

/**
 * ID, BookingDate and Tickets have no default, so each must be present to decode; absent optional
 * keys take their defaults.
 */
@Serializable
data class OrderResult(
    @SerialName("ID") val id: Long,
    @SerialName("Price") val price: Double? = 0.0,
    @SerialName("Refund") val refund: Double? = 0.0,
    @SerialName("VatRate") val vatRate: Double? = 0.0,
    @SerialName("BookingDate") val bookingDate: String,
    @SerialName("Product") val productType: String? = "",
    @SerialName("CiBoID") val ciBoId: Long? = -1,
    @SerialName("Tracking") val tracking: OrderResultTracking? = null,
    @SerialName("Tickets") val tickets: List<OrderResultTicket>
) {
    fun toJson(): String = jsonTicketingParser.encodeToString(serializer(), this)

    companion object {
        fun fromJson(str: String): OrderResult? {
            return try {
                jsonTicketingParser.decodeFromString(serializer(), str)
            } catch (e: Throwable) {
                // Any decoding failure, such as a missing required key, yields null instead of an
                // exception.
                null
            }
        }
    }
}
