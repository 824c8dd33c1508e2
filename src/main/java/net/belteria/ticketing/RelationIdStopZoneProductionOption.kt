/*
 * Models a product option whose value is a ZoneInfo, carrying a price level, stop id and requested
 * time alongside it, and accepts the selected zone only when its area number appears in a list of
 * zones supplied later.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.ticketing.data.ZoneInfo

@Serializable
data class RelationIdStopZoneProductionOption(
        override val optionKey: String = key,
        override val initialData: ZoneInfo? = null,
        override val isFixed: Boolean = false,
        override val isVisible: Boolean = true,
        override val isOptional: Boolean = false,
        override var actualData: ZoneInfo? = null
) : ProductOption<ZoneInfo>() {

    var priceLevel = ""
    var stopId = ""
    @Serializable(with = ISO8601DateTimeSerializer::class)
    var requestedTime: DateTime? = null

    /**
     * Starts empty, so validate fails for every selection until this list is filled.
     */
    var availableDataList = listOf<ZoneInfo>()

    // Valid only if the selected zone's area number is among the available zones
    override fun validate(): Boolean {
        if (actualData == null) {
            return false
        }
        val numbers = availableDataList.map { it.areaNumber }.toList()
        // Only area numbers are compared, so a selected zone matching any listed area number
        // passes even if its other fields differ.
        return numbers.contains((actualData as ZoneInfo).areaNumber)
    }


    companion object {
        /**
         * Used as the default optionKey in the constructor.
         */
        const val key = "RelationIdStopZone"
    }

}
