package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The OrderResultTracking class contains trip information about ordered tickets.
 */
@Serializable
data class OrderResultTracking (
    /** The origin station. */
    @SerialName("Origin") val origin: String? = "",

    /** The destination station. */
    @SerialName("Destination") val destination: String? = "",

    /** The departure date time. */
    @SerialName("Departure") val departure: String? = "",

    /** The arrival date time. */
    @SerialName("Arrival") val arrival: String? = "",

    /** The trip id. */
    @SerialName("TripId") val tripId: String? = ""
)
