/*
 * Checks two paths of ticket data. OrderResult.toMyTickets turns a shop order into credit and
 * purchased tickets. MyTicketOfflineProviderImpl, together with BarcodeOfflineProviderImpl, keeps
 * tickets on the device. The second test writes to the provider's persisted storage, so it clears
 * that storage first. It then reads results back through new provider instances to show what a
 * later load would see.
 */
package net.belteria.ticketing

import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.OrderResultTicket
import net.belteria.ticketing.data.shop.OrderResultTicketDetail
import net.belteria.ticketing.data.shop.OrderResultTracking
import net.belteria.ticketing.data.shop.PurchasedMyTicket
import net.belteria.ticketing.extension.add
import net.belteria.ticketing.extension.toMyTickets
import net.belteria.ticketing.provider.offline.BarcodeOfflineProviderImpl
import net.belteria.ticketing.provider.offline.MyTicketOfflineProviderImpl
import org.junit.Assert.assertEquals
import org.junit.Test

class MyTicketsTest {

    @Test
    fun toMyTicketsGivesCreditAndPlainTicketsAndSkipsStorno() {
        // Ticket 1 carries only the ticketId "storno" and must yield no ticket at all. Ticket 2
        // has a quota and two details, and ticket 3 has no quota and one detail.
        val order = OrderResult(id = 7, bookingDate = "2030-01-01", productType = "Shop", tickets = listOf(
            OrderResultTicket(id = 1, ticketId = "storno"),
            OrderResultTicket(id = 2, ticketId = "T2", allowedQuota = 5, usedQuota = 1, productNumber = "N2", details = listOf(
                OrderResultTicketDetail(id = 21, qrCode = "Q21", usedQuota = 1, price = 3.0),
                OrderResultTicketDetail(id = 22, price = 3.0))),
            OrderResultTicket(id = 3, ticketId = "T3", details = listOf(OrderResultTicketDetail(id = 31, qrCode = "Q31", price = 2.0)))))

        val tickets = order.toMyTickets()

        // The credit for ticket 2 comes first, then one purchased ticket per detail (21, 22, 31):
        // four tickets from three order tickets.
        assertEquals(listOf(CreditMyTicket::class, PurchasedMyTicket::class, PurchasedMyTicket::class, PurchasedMyTicket::class), tickets.map { it::class })
        val credit = tickets[0] as CreditMyTicket
        // The credit takes allowedQuota 5 and usedQuota 1 from ticket 2 and holds both of that
        // ticket's details as purchased tickets.
        assertEquals(listOf(5, 1, 2), listOf(credit.allowedQuota, credit.usedQuota, credit.purchasedMyTickets.size))
        // Ids come out as strings: ticketId from the order ticket, orderTicketId from its numeric
        // id 2, orderId from the order id 7.
        assertEquals(listOf("T2", "2", "7", "N2"), listOf(credit.ticketId, credit.orderTicketId, credit.orderId, credit.productNumber))
        assertEquals(listOf("21", "22", "31"), tickets.drop(1).map { it.orderTicketDetailId })
        // A detail that used quota is free; the others keep their price.
        assertEquals(listOf(0.0, 3.0, 2.0), tickets.drop(1).map { it.price })
        // tickets[3] is detail 31, whose qrCode becomes the barcode.
        assertEquals("Q31", tickets[3].barcode)

        // A CiBo ticket is valid from departure to arrival; a missing arrival leaves no end.
        val ciBo = OrderResult(id = 8, bookingDate = "2030-01-01", productType = "CiBo", tracking = OrderResultTracking(departure = "2030-01-01T10:00:00", arrival = null),
            tickets = listOf(OrderResultTicket(id = 4, ticketId = "T4", details = listOf(OrderResultTicketDetail(id = 41)))))
        // The departure gets a "Z" appended, so it is read as UTC; the null arrival gives an empty
        // validTo, not null.
        assertEquals(listOf("2030-01-01T10:00:00Z", ""), ciBo.toMyTickets().single().let { listOf(it.validFrom, it.validTo) })
    }

    @Test
    fun offlineListMergesAndDropsExpiredTickets() {
        // clearTickets empties whatever an earlier run persisted, so the lists below start from
        // nothing.
        val barcodes = BarcodeOfflineProviderImpl()
        val offline = MyTicketOfflineProviderImpl(barcodes).apply { clearTickets() }
        // add(1) and add(-1) put validTo one step after and before now, so ticket starts valid and
        // the copies given past count as expired.
        val future = DateTime().add(1).toString()
        val past = DateTime().add(-1).toString()
        val ticket = PurchasedMyTicket(orderTicketId = "10", orderTicketDetailId = "1", validTo = future)

        // The same orderTicketId and detail id are added three times, the last time with a
        // barcode. Only one entry survives and it carries "B", so a later copy replaces an earlier
        // one.
        offline.addNewTickets(listOf(ticket))
        offline.addNewTickets(listOf(ticket))
        offline.addNewTickets(listOf(ticket.copy(barcode = "B")))
        assertEquals(listOf("B"), offline.myTicketsList.map { it.barcode })
        // A cancelled copy without barcode replaces the stored ticket and takes its barcode over.
        offline.addNewTickets(listOf(ticket.copy(canceled = true)))
        assertEquals(listOf(true to "B"), offline.myTicketsList.map { it.canceled to it.barcode })

        // Three expired entries: a plain ticket, a credit with quota left (1 of 2 used) and a
        // credit whose quota is used up.
        offline.addNewTickets(listOf(
            ticket.copy(orderTicketId = "20", orderTicketDetailId = "2", validTo = past),
            CreditMyTicket(orderTicketId = "30", allowedQuota = 2, usedQuota = 1, validTo = past),
            CreditMyTicket(orderTicketId = "40", allowedQuota = 2, usedQuota = 2, validTo = past)))
        // A barcode stored for ticket 20 lets the check below show that dropping a ticket also
        // drops its barcode.
        barcodes.putBarcode("20", "X")
        offline.clearInvalidTickets()

        // The expired purchased ticket and the used-up credit are gone. The expired credit 30 with
        // quota left is kept beside the valid ticket 10.
        assertEquals(listOf("10", "30"), offline.myTicketsList.map { it.orderTicketId })
        assertEquals("", barcodes.getBarcode("20"))
        // A new provider reading the same storage sees the same list, so clearInvalidTickets
        // persisted its result.
        assertEquals(listOf("10", "30"), MyTicketOfflineProviderImpl(barcodes).myTicketsList.map { it.orderTicketId })

        // Once every ticket has expired, none is loaded again.
        offline.clearTickets()
        offline.addNewTickets(listOf(ticket.copy(validTo = past)))
        offline.clearInvalidTickets()
        assertEquals(emptyList<String>(), MyTicketOfflineProviderImpl(barcodes).myTicketsList.map { it.orderTicketId })
    }
}
