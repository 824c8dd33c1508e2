package net.belteria.ticketing

/** Logger message representing state of the shopping cart. */
internal object ShoppingCartMessage : Function0<Any?> {
    /**
     * The cart is read at invoke time, so the log shows its state when emitted, not when queued.
     */
    override fun invoke(): Any? = "shoppingCart: ${VRRTicketManager.shoppingCart}"
}
