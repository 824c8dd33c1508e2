/*
 * Defines a serializable product option carrying a list of relation areas under a fixed key.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.RelationArea

@Serializable
data class RouteAreasProductOption(
    override val optionKey: String = key,
    override val initialData: List<RelationArea>? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: List<RelationArea>? = null
) : ProductOption<List<RelationArea>>() {

    companion object {
        /**
         * Default optionKey for every instance.
         */
        const val key = "RouteAreas"
    }

    override fun validate(): Boolean {
        // A null value passes only for optional options; any non-null list, even empty, validates.
        if (actualData == null) {
            return isOptional
        }

        return true
    }
}
