/*
 * Base for serializable product options. isProductOptionValid sends fixed options through
 * validateFixed, which may fill in the initial value. Other options go through each subclass's
 * validate, and non-fixed optional ones pass even when that fails.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.common.logger.Logging

private val logger = Logging.logger("ProductOption")

@Serializable
abstract class ProductOption<ActualData> {

    abstract val optionKey: String
    abstract val initialData: ActualData?
    abstract val isFixed: Boolean
    abstract val isOptional: Boolean
    abstract val isVisible: Boolean
    abstract var actualData: ActualData?
    var isEnabled: Boolean = true

    // A null choice is set to initialData and accepted. Any other choice must equal initialData,
    // so an initial "A" with actual "B" fails.
    protected fun validateFixed(): Boolean {
        return if (this.actualData == null) {
            this.actualData = this.initialData
            true
        } else if (this.actualData != initialData) {
            false
        } else {
            true
        }
    }

    protected abstract fun validate(): Boolean

    /**
     * Same option with the same choice; used to match a product against a copy of it.
     */
    internal fun isEqualForChecking(other: ProductOption<*>): Boolean =
        optionKey == other.optionKey && actualData == other.actualData

    internal fun isProductOptionValid(): Boolean {
        return if (isFixed) {
            // Fixed options ignore isOptional, and the outcome is logged before it is returned.
            validateFixed().also {
                logger.debug { "Validation: $this value:$it" }
            }
        } else {
            validate() || isOptional
        }
    }


}
