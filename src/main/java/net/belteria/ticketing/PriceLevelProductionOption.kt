package net.belteria.ticketing

import kotlinx.serialization.Serializable

/**
 * ProductOption which can change price Level
 */
@Serializable
data class PriceLevelProductionOption(
    var availablePriceLevels: List<PriceLevel>,
    override val optionKey: String = key,
    override val initialData: PriceLevel? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
) : ProductOption<PriceLevel>() {
    /**
     * Body property, so it is excluded from the data class's equals, hashCode and copy; starts
     * null.
     */
    override var actualData: PriceLevel? = null

    override fun validate(): Boolean {
        // Null actualData always fails, since the list holds only non-null price levels; matching
        // uses PriceLevel equality.
        return availablePriceLevels.contains(actualData)
    }

    companion object {
        /**
         * Default value for optionKey.
         */
        const val key = "PriceLevel"
    }
}
