package net.belteria.ticketing

import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.http.shop.CreateOrderRequest

/** Logger message representing the order result in VRRTicketManager.purchaseShoppingCart. */
internal class PurchaseOrderResultMessage(
    private val response: Pair<CreateOrderRequest.Response?, BelteriaError?>,
) : Function0<Any?> {
    /**
     * Only the response is logged. The BelteriaError in second never appears in this message.
     */
    override fun invoke(): Any? = "Order Result: ${response.first}"
}
