/*
 * Holds one departure of a transportation at a location, decoded by kotlinx.serialization, with
 * planned and estimated times converted through ISO8601DateTimeSerializer.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * Only location, transportation and departureTimePlanned are required; a missing estimate decodes
 * as null, and the flag, map and lists fall back to false or empty.
 */
@Serializable
data class StopEvent(
        val location: Location,
        val transportation: Transportation,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        val departureTimeEstimated: DateTime? = null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        val departureTimePlanned: DateTime,
        val isRealtimeControlled: Boolean = false,
        val properties: Map<String, String> = emptyMap(),
        val infos: List<Info> = emptyList(),
        val previousLocations: List<Location> = emptyList(),
        val onwardLocations: List<Location> = emptyList()
) {
    /**
     * Prints only four fields, leaving properties, infos and both location lists out of log
     * output.
     */
    override fun toString(): String {
        return "StopEvent(location=$location, transportation=$transportation, departureTimePlanned=$departureTimePlanned, departureTimeEstimated=$departureTimeEstimated)"
    }
}
