package net.belteria.ticketing.repository

import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.extension.toMyTickets
import net.belteria.ticketing.provider.network.ShopNetworkProvider
import net.belteria.ticketing.provider.offline.BarcodeOfflineProvider
import net.belteria.ticketing.provider.offline.MyTicketOfflineProvider
import net.belteria.ticketing.provider.offline.TokenOfflineProvider

class MyTicketRepositoryImpl(
    private val barcodeOfflineProvider: BarcodeOfflineProvider,
    private val myTicketOfflineProvider: MyTicketOfflineProvider,
    private val shopNetworkProvider: ShopNetworkProvider,
    private val tokenOfflineProvider: TokenOfflineProvider,
) : MyTicketRepository {

    override val myTickets: List<MyTicket>
        get() {
            myTicketOfflineProvider.clearInvalidTickets()
            return myTicketOfflineProvider.myTicketsList.toList()
        }

    override fun convertOrderResultsToMyTickets(orderResults: List<OrderResult>): List<MyTicket> =
        orderResults.flatMap { it.toMyTickets() }

    override fun saveMyTickets(myTickets: List<MyTicket>) {
        // Barcodes are keyed by the order ticket id, the key the offline list drops them by.
        myTickets.filter { it.barcode.isNotEmpty() }.forEach { barcodeOfflineProvider.putBarcode(it.orderTicketId, it.barcode) }
        myTicketOfflineProvider.addNewTickets(myTickets)
    }

    override fun getBarcodeForPurchaseId(purchaseId: String): String = barcodeOfflineProvider.getBarcode(purchaseId)

    override fun clearRepository() {
        myTicketOfflineProvider.clearTickets()
    }
}
