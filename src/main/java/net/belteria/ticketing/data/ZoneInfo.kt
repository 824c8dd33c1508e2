package net.belteria.ticketing.data

import kotlinx.serialization.Serializable

/**
 * A tariff zone found for a stop.
 */
@Serializable
data class ZoneInfo(
    val areaNumber: String? = "",
)
