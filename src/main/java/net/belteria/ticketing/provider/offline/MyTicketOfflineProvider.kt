package net.belteria.ticketing.provider.offline

import net.belteria.ticketing.data.shop.MyTicket

/**
 * Connect with offline data base
 */
interface MyTicketOfflineProvider {
    /**
     * Held in memory and persisted by the implementation; replacing the list does not save it by
     * itself.
     */
    var myTicketsList: MutableList<MyTicket>

    val barcodeOfflineProvider: BarcodeOfflineProvider

    /*** adds new tickets to existing list -> check duplicated by purchased ticket id the put into local list */
    fun addNewTickets(myTickets: List<MyTicket>)

    /*** removes all invalid tickets out of local list */

    fun clearInvalidTickets()

    /*** removes all tickets out of local list */
    fun clearTickets()

}
