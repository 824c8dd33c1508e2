package net.belteria.ticketing

import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.data.shop.OrderResult

/** Log message representing the create order result in VRRTicketManager.sendCreateOrderResultPayload. */
internal class CreateOrderResultMessage(
    private val response: Pair<List<OrderResult>?, BelteriaError?>
) : Function0<Any?> {
    /**
     * Only the order list is logged. A null list prints "null" and the error is omitted.
     */
    override fun invoke(): Any? = "CreateOrderResult Result: ${response.first}"
}
