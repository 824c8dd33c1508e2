package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable

/**
 * Base class for tickets, serialized polymorphically.
 *
 * @property barcode String
 * @property orderId String
 * @property orderTicketId String
 * @property orderTicketDetailId String
 * @property ticketId String
 * @property price Double
 * @property productNumber String
 * @property productType String
 * @property ticketName String
 * @property ticketType String
 * @property bookingDate String
 * @property validFrom String
 * @property validTo String
 * @property priceLevel String
 * @property tariff String
 * @property ticketClass String
 * @property refunded Boolean
 * @property canceled Boolean
 */
@Serializable
abstract class MyTicket {
    /**
     * Only barcode and price are var, so only they can be changed after a ticket is built; every
     * other property is read-only.
     */
    abstract var barcode: String
    abstract val orderId : String
    abstract val orderTicketId : String
    abstract val orderTicketDetailId : String
    abstract val ticketId : String
    abstract var price: Double
    abstract val productNumber : String
    abstract val productType : String
    abstract val ticketName : String
    abstract val ticketType : String
    /**
     * bookingDate, validFrom and validTo are plain strings, so no date format or ordering is
     * enforced here.
     */
    abstract val bookingDate : String
    abstract val validFrom : String
    abstract val validTo : String
    abstract val priceLevel : String
    abstract val tariff : String
    abstract val ticketClass : String
    /**
     * refunded and canceled are booleans here, whereas CreateOrderResultPayload carries its cancel
     * flag as a string.
     */
    abstract val refunded : Boolean
    abstract val canceled : Boolean

    /**
     * create json
     *
     * @return String
     */
    abstract fun toJson(): String
}
