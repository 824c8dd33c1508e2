package net.belteria.ticketing

/** Logger message representing the product before validation. */
internal class ProductBeforeValidationMessage(private val product: Product) : Function0<Any?> {
    /**
     * This is built lazily, so the product is rendered as it is at log time.
     */
    override fun invoke(): Any? = "Product Before Validation: $product"
}
