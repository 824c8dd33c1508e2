/*
 * Holds one ticket with quota counters and a list of purchased tickets on top of the MyTicket
 * fields, and converts it to and from JSON through the shared jsonTicketingParser.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParser

@Serializable
data class CreditMyTicket (
    val allowedQuota: Int = -1,
    val usedQuota: Int = -1,
    var purchasedMyTickets: List<PurchasedMyTicket> = emptyList(),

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

) :  MyTicket(){

    override fun toJson(): String {
        return jsonTicketingParser.encodeToString(this)
    }

    companion object {
        fun fromJson(str: String): CreditMyTicket? {
            // Any Throwable thrown while decoding is caught, so malformed or mismatched JSON
            // yields null rather than an exception, and callers must check for null.
            return try {
                jsonTicketingParser.decodeFromString(str)
            } catch (e: Throwable) {
                null
            }
        }
    }

}
