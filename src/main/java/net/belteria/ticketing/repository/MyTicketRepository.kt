package net.belteria.ticketing.repository

import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.OrderResult

/**
 * The user's tickets: those stored on the device, and the shop's orders turned into tickets.
 */
interface MyTicketRepository {

    /*** the stored tickets that are still valid */
    val myTickets: List<MyTicket>

    fun convertOrderResultsToMyTickets(orderResults: List<OrderResult>): List<MyTicket>

    /*** merges the tickets into the stored list and keeps their barcodes */
    fun saveMyTickets(myTickets: List<MyTicket>)

    /*** empty when no barcode is stored for the purchase */
    fun getBarcodeForPurchaseId(purchaseId: String): String

    /*** removes all stored tickets and barcodes */
    fun clearRepository()
}
