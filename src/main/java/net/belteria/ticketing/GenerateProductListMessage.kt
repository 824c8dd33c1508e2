package net.belteria.ticketing

import net.belteria.common.http.base.Request
import net.belteria.ticketing.http.DirectProductListRequest

/** Log message representing the result of the product list request in VRRTicketManager.generateProductList. */
internal class GenerateProductListMessage(
    private val response: Request.Result<DirectProductListRequest.Response>
) : Function0<Any?> {
    /**
     * The text is built only when the logger calls invoke. The response's toString runs only if
     * the message is emitted.
     */
    override fun invoke(): Any? = "Request result $response"
}
