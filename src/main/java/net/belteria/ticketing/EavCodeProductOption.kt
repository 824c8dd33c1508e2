/*
 * Serializable string-valued product option under the "EavCode" key; it counts as valid once
 * actualData has been set.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class EavCodeProductOption(
    override val optionKey: String = key,
    override val initialData: String? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: String? = null
) : ProductOption<String>() {
    companion object {
        const val key = "EavCode"
    }

    /**
     * Any non-null actualData passes, whatever its content; initialData is not consulted.
     */
    override fun validate(): Boolean {
        return actualData != null
    }
}
