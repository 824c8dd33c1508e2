package net.belteria.ticketing

import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.data.shop.OrderResult

/** Log message representing the list orders result in VRRTicketManager.getPurchasedTickets. */
internal class PurchasedTicketsMessage(
    private val response: Pair<List<OrderResult>, BelteriaError?>
) : Function0<Any?> {
    /**
     * The whole Pair is printed as "(orders, error)". On success the error side reads "null".
     */
    override fun invoke(): Any? = "List Orders result: $response"
}
