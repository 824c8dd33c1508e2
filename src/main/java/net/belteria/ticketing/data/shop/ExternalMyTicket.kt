/*
 * Holds one ticket record with four extra fields on top of the MyTicket properties it overrides,
 * and converts it to and from JSON through the shared jsonTicketingParser; decoding yields null
 * instead of throwing.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParser

/**
 * Each property has a default, so JSON missing a key decodes to an empty string, 0.0 or false.
 */
@Serializable
data class ExternalMyTicket(
    val created: String = "",
    val areaNumber: String = "",
    val externalTicketId: String = "",
    val userId: String = "",
    override val ticketName: String = "",
    override val ticketId: String = "",
    override val orderTicketId: String = "",
    override val orderId: String = "",
    override val bookingDate: String = "",
    override val validFrom: String = "",
    override val validTo: String = "",
    override val priceLevel: String = "",
    override val ticketClass: String = "",
    override var price: Double = 0.0,
    override var barcode: String = "",
    override val productType: String = "",
    override val orderTicketDetailId: String = "",
    override val tariff: String = "",
    override val productNumber: String = "",
    override val canceled: Boolean = false,
    override val refunded: Boolean = false,
    override val ticketType: String = ""
) : MyTicket() {

    /**
     * Uses the serializer for this concrete class, so the output includes all properties.
     */
    override fun toJson(): String = jsonTicketingParser.encodeToString(this)

    companion object {
        // Any exception thrown while decoding is caught and turned into null, so malformed JSON is
        // not told apart from other decoding failures.
        fun fromJson(str: String): ExternalMyTicket? = runCatching {
            jsonTicketingParser.decodeFromString<ExternalMyTicket>(str)
        }.getOrNull()
    }
}
