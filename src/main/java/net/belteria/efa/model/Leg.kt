package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.geo.Coordinate

/**
 * Every property has a default, so the kotlinx.serialization decoder accepts input that lacks any
 * key: absent lists become empty and absent nested objects become null.
 */
@Serializable
data class Leg(
    val duration: Int = 0,
    val distance: Int = 0,
    val isRealtimeControlled: Boolean = false,
    val origin: Location? = null,
    val destination: Location? = null,
    val transportation: Transportation? = null,
    val infos: List<Info> = listOf(),
    val hints: List<Info> = listOf(),
    val stopSequence: List<Location> = listOf(),
    val footPathInfo: List<FootPathInfo> = listOf(),
    val coords: List<Coordinate> = listOf(),
    val pathDescriptions: List<PathDescription> = listOf(),
    val interchange: Interchange? = null
) {

    /**
     * Replaces the generated data-class toString and prints only origin, destination and
     * transportation, so coordinates, stop sequences and infos never appear in the output.
     */
    override fun toString(): String {
        return "Leg(origin=$origin, destination=$destination, transportation=$transportation)"
    }
}
