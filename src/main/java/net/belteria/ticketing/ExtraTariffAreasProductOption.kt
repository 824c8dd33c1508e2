/*
 * A serializable product option whose selection is a list of strings; it validates when a list is
 * present or the option is optional.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class ExtraTariffAreasProductOption(
    override val optionKey : String = "ExtraTariffAreas",
    override val initialData: List<String>? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: List<String>? = null,
) : ProductOption<List<String>>() {
    companion object {
        /**
         * Same text as the default optionKey.
         */
        const val key = "ExtraTariffAreas"
    }


    override fun validate() : Boolean {
        // without a selection the option is only valid if it is optional
        if (actualData == null) {
            return isOptional
        }
        // Any non-null list passes, including an empty one.
        return true
    }
}
