package net.belteria.ticketing.data

import kotlinx.serialization.Serializable

/**
 * A stop chosen for a ticket: its id, its name and the name of its place.
 */
@Serializable
data class TicketStop(
    val id: String? = "",
    val name: String? = "",
    val placeName: String? = "",
)
