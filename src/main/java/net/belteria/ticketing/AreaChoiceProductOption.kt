/*
 * A serializable product option keyed "AreaChoice" by default, holding its chosen value as a
 * String in actualData.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class AreaChoiceProductOption(
    override val optionKey: String = key,
    override val initialData: String? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: String? = null
) : ProductOption<String>() {

    override fun validate(): Boolean {
        // Only null fails. isOptional is not checked, so an optional option left unset still
        // reports invalid.
        return actualData != null
    }

    companion object {
        const val key = "AreaChoice"
    }
}
