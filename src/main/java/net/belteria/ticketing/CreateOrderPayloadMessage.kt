package net.belteria.ticketing

import net.belteria.ticketing.data.shop.CreateOrderResultPayload

/** Log message representing the payload sent in VRRTicketManager.sendCreateOrderResultPayload. */
internal class CreateOrderPayloadMessage(
    private val payload: CreateOrderResultPayload
) : Function0<Any?> {
    /**
     * The payload's toString runs only when the logger evaluates this message.
     */
    override fun invoke(): Any? = "payload: $payload"
}
