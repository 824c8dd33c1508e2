/*
 * Serializable fare data that pairs tickets with zones; either list decodes as empty when its
 * field is absent.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Fare(
  val tickets: List<Ticket> = emptyList(),
  val zones: List<Zone> = emptyList(),
)
