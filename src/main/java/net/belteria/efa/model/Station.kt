/*
 * Serializable record pairing lists of Slots and Vehicle; either list decodes as empty when
 * absent.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Station(
    val slots: List<Slots> = emptyList(),
    val vehicles: List<Vehicle> = emptyList()
)
