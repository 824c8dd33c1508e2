/*
 * Serializable record of slot and vehicle counts plus a type; absent fields decode to their
 * defaults.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Slots(
    val totalSlots: Int = 0,
    val emptySlots: Int = 0,
    val freeVehicles: Int = 0,
    val type: String = ""
)
