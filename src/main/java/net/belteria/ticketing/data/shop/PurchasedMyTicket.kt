/*
 * Holds one purchased ticket: the MyTicket members plus holder, area, VAT and order details, read
 * from and written to JSON through the shared jsonTicketingParser. fromJson turns a string into an
 * instance, and toJson writes the current state back out.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.RelationArea
import net.belteria.ticketing.jsonTicketingParser

/**
 * Every constructor parameter has a default, so kotlinx.serialization fills any key missing from
 * the input with these values.
 */
@Serializable
data class PurchasedMyTicket(
    var origin: String = "",
    var originName: String = "",
    var areaNumber: String = "",
    var areaName: String = "",
    var zoneName: String = "",
    var ticketHolderFullName: String = "",
    var ticketHolderDateOfBirth: String = "",
    var ticketHolderGender: String = "",
    var vatRate: Double = 0.0,
    val tariffAreas: List<String> = listOf(),
    val routeAreas: List<RelationArea> = listOf(),
    val eavCode: String = "",
    val ciBoId: Long = -1,
    val tracking: OrderResultTracking? = null,
    val usedQuota: Int = -1,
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
): MyTicket() {
    companion object {
        /**
         * Returns null rather than throwing, so callers must handle null for bad input.
         */
        fun fromJson(str: String): PurchasedMyTicket? {
            try {
                // Any Throwable raised while decoding, such as malformed JSON, is caught below and
                // becomes null.
                return jsonTicketingParser.decodeFromString(serializer(), str)
            } catch (_: Throwable) {
            }
            return null
        }
    }

    override fun toJson(): String {
        // Writes the current values, including any reassigned var fields like price or barcode.
        return jsonTicketingParser.encodeToString(serializer(), this)
    }
}
