package net.belteria.ticketing.data

import kotlinx.serialization.Serializable

/**
 * Key of a ticket relation: its id and name, the areas it passes and the extra scope areas it
 * covers.
 */
@Serializable
data class RelationKey(
    val id: String? = "",
    val name: String? = "",
    val areas: List<RelationArea>? = emptyList(),
    val scopeAreas: List<String>? = emptyList(),
)
