/*
 * Converts shop order results into MyTicket entries and personalization tickets into
 * ExternalMyTicket records. toMyTickets walks the order's tickets in sequence. A ticket whose
 * allowedQuota is above -1 becomes a CreditMyTicket followed by one PurchasedMyTicket per detail.
 * Any other ticket becomes a single PurchasedMyTicket built from its first detail.
 * fillPurchasedTicket merges order, ticket and detail fields, putting empty strings, zero, false
 * or -1 in place of missing values.
 */
package net.belteria.ticketing.extension

import net.belteria.common.logger.Logging
import net.belteria.common.util.ISO8601Formatter
import net.belteria.ticketing.data.RelationArea
import net.belteria.ticketing.data.personalization.PersonalizationTicket
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.ExternalMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.OrderResultTicket
import net.belteria.ticketing.data.shop.OrderResultTicketDetail
import net.belteria.ticketing.data.shop.OrderResultTracking
import net.belteria.ticketing.data.shop.PurchasedMyTicket

private val logger = Logging.logger("TicketingDataExtension")

fun OrderResult.toMyTickets(): List<MyTicket> {
    val orderId = id
    val orderProductType = productType

    val results = mutableListOf<MyTicket>()

    // add ticket info: one entry for every purchased ticket
    this.tickets.forEach { ticket ->
        if (ticket.ticketId == "storno") {
            // Tickets with id "storno" produce no entry, and return@forEach only moves on to the
            // next ticket.
            return@forEach
        }

        //Credit ticket
        if (ticket.allowedQuota!! > -1) {
            // These tickets are both nested in the credit ticket and added flat to the results
            // after it.
            val purchasedTickets = mutableListOf<PurchasedMyTicket>()
            if (!ticket.details.isNullOrEmpty()) {
                ticket.details.forEach { detail ->
                    purchasedTickets.add(
                        fillPurchasedTicket(
                            this@toMyTickets,
                            ticket,
                            detail
                        )
                    )
                }
            }

            //Add Credit Ticket
            val creditTicket: MyTicket = CreditMyTicket(
                allowedQuota = ticket.allowedQuota!!,
                usedQuota = ticket.usedQuota ?: -1,
                purchasedMyTickets = purchasedTickets,

                ticketName = ticket.ticketName ?: "",
                ticketId = ticket.ticketId ?: "",
                orderTicketId = ticket.id.toString(),
                orderId = orderId.toString(),

                bookingDate = bookingDate,
                validFrom = ticket.validFrom ?: "",
                validTo = ticket.validTo ?: "",
                priceLevel = ticket.priceLevel ?: "",
                ticketClass = ticket.ticketClass ?: "",
                price = ticket.price ?: 0.0,

                productType = orderProductType ?: "",

                tariff = ticket.tariff ?: "",
                productNumber = ticket.productNumber ?: "",
                canceled = ticket.canceled ?: false,
                refunded = ticket.refunded ?: false,
                ticketType = ticket.ticketType ?: ""
            )
            // A credit ticket with two details yields three entries in this order: credit, first
            // detail, second detail.
            results.add(creditTicket)
            results.addAll(purchasedTickets)
        } else {
            //Add ticket
            results.add(fillPurchasedTicket(this@toMyTickets, ticket, ticket.details?.firstOrNull()))
        }
    }

    // An order with no tickets, or only storno tickets, yields an empty list.
    return results
}

/**
 * When ticketDetail is null, every detail-derived field takes its default and the route area list
 * stays empty.
 */
fun fillPurchasedTicket(order: OrderResult, ticket: OrderResultTicket, ticketDetail: OrderResultTicketDetail?): PurchasedMyTicket {
    val geoRouteRelationAreas = mutableListOf<RelationArea>()
    ticketDetail?.routeAreas?.forEach { area ->
        geoRouteRelationAreas.add(
            RelationArea(
                id = area.id,
                name = area.name
            )
        )
    }

    var ticketValidFromDate: String? = ticketDetail?.validFrom
    var ticketValidToDate: String? = ticketDetail?.validTo

    // -1 marks an unknown used quota. A usedQuota of 2 sets the price to 0.0, while 0 or -1 keep
    // the detail price.
    val usedQuota = ticketDetail?.usedQuota ?: -1
    var productPrice = if (usedQuota > 0) 0.0 else ticketDetail?.price


    var tracking: OrderResultTracking? = order.tracking
    // Appends "Z" to arrival and departure that lack it, so they read as UTC. A null time stays
    // null.
    if (tracking != null) {
        // The `!= false` check treats a null time as already suffixed, so "12:00" becomes "12:00Z"
        // while null is passed through unchanged.
        tracking = tracking.copy(
            arrival = if (tracking.arrival?.endsWith("Z") != false) tracking.arrival else tracking.arrival + "Z",
            departure = if (tracking.departure?.endsWith("Z") != false) tracking.departure else tracking.departure + "Z",
        )
    }
    // For CiBo orders with tracking, the validity runs from departure to arrival, both already
    // suffixed above. The price is the whole order's price, which replaces the detail price and
    // the used-quota rule.
    if (order.productType == "CiBo" && tracking != null) {
        ticketValidFromDate = tracking.departure
        ticketValidToDate = tracking.arrival
        productPrice = order.price
    }


    // Arguments are positional, so their order must match the PurchasedMyTicket constructor:
    // detail and order data first, then the shared ticket fields.
    return PurchasedMyTicket(
        ticketDetail?.origin ?: "",
        ticketDetail?.originName ?: "",
        ticketDetail?.areaNumber ?: "",
        ticketDetail?.areaName ?: "",
        ticketDetail?.zoneName ?: "",
        ticketDetail?.holder ?: "",
        ticketDetail?.dateOfBirth ?: "",
        ticketDetail?.gender ?: "",
        order.vatRate ?: 0.0,
        ticketDetail?.tariffAreas ?: emptyList(),
        geoRouteRelationAreas,
        ticket.eavCode ?: "",
        order.ciBoId ?: -1L,
        tracking,
        ticketDetail?.usedQuota ?: -1,

        // Ticket information
        ticket.ticketName ?: "",
        ticket.ticketId ?: "",
        ticket.id.toString(),
        order.id.toString(),
        order.bookingDate,
        ticketValidFromDate ?: "",
        ticketValidToDate ?: "",
        ticket.priceLevel ?: "",
        ticket.ticketClass ?: "",
        productPrice ?: 0.0,
        ticketDetail?.qrCode ?: "",
        order.productType ?: "",
        ticketDetail?.id?.toString() ?: "",
        ticket.tariff ?: "",
        ticket.productNumber ?: "",
        ticket.canceled ?: false,
        ticket.refunded ?: false,
        ticket.ticketType ?: ""
    )
}

/**
 * Null dates become "" and the rest are written as ISO 8601 strings. userId holds the user id as
 * text.
 */
fun PersonalizationTicket.toExternalMyTicket() : ExternalMyTicket {
    // key becomes productNumber and the ticket's id becomes ticketId.
    return ExternalMyTicket(
        userId = this.userId.toString(),
        productNumber = this.key ?: "",
        ticketId = this.id?.toString() ?: "",
        ticketName = this.name ?: "",
        validFrom = this.validFrom?.let { ISO8601Formatter.format(it)  } ?: "",
        validTo = this.validUntil?.let { ISO8601Formatter.format(it)  } ?: "",
        priceLevel = this.priceLevel ?: "",
        tariff = this.tariff ?: "",
        created = this.created?.let { ISO8601Formatter.format(it) } ?: "",
        areaNumber = this.areaNumber ?: ""
    )
}
