/*
 * Serializable amount held as a Double total, with currency defaulting to "eur" when omitted.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class Price(
    val total: Double,
    val currency: String = "eur",
)
