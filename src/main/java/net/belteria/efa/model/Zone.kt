/*
 * Holds serializable zone data for a net; fromLeg and toLeg default to -1 and both lists default
 * to empty.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Zone(
        val net : String = "",
        val fromLeg : Int  = -1,
        val toLeg : Int  = -1,
        val neutralZone : String ="",
        val zones : List<String> = listOf(),
        val zonesUnited : List<String> = listOf()
)
