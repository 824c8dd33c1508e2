package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An area of a purchased ticket's route, as the shop lists it.
 */
@Serializable
data class RouteArea(
    @SerialName("ID") val id: String? = "",
    @SerialName("Name") val name: String? = "",
)
