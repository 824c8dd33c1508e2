/*
 * Defines a serializable string product option whose key defaults to the companion constant and
 * which is valid once actualData is set.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class PriceLevelCodeProductOption(
    override val optionKey: String = key,
    override val initialData: String? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: String? = null
) : ProductOption<String>() {

    override fun validate(): Boolean {
        // Passes for any non-null actualData, ignoring isOptional and initialData.
        return actualData != null
    }

    companion object {

        const val key = "PriceLevelCode"
    }

}
