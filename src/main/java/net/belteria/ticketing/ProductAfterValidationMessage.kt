package net.belteria.ticketing

/** Logger message representing state of the product after validation. */
internal class ProductAfterValidationMessage(private val product: Product) : Function0<Any?> {
    /**
     * The product's toString runs only if the logger evaluates this message.
     */
    override fun invoke(): Any? = "Product After Validation: $product"
}
