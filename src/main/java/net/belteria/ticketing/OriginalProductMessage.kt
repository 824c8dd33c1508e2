package net.belteria.ticketing

/** Logger message representing the original product. */
internal class OriginalProductMessage(private val originalProduct: Product) : Function0<Any?> {
    /**
     * The product's toString is deferred until the logger invokes this message.
     */
    override fun invoke(): Any? = "Original product: $originalProduct"
}
