package net.belteria.ticketing.data

import kotlinx.serialization.Serializable

/**
 * A tariff area of a relation, e.g. a zone a ticket is valid in.
 */
@Serializable
data class RelationArea(
    val id: String? = "",
    val name: String? = "",
)
