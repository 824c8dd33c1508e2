package net.belteria.ticketing

import kotlin.jvm.internal.Ref

/** Logger message representing state of the product during validation. */
internal class ProductDuringValidationMessage(
    private val isProductPurchasable: Ref.BooleanRef
) : Function0<Any?> {
    /**
     * element is read at invoke time, so this shows the flag's value when logged, not when
     * constructed.
     */
    override fun invoke(): Any? = "Product During Validation isPurchasable: ${isProductPurchasable.element}"
}
