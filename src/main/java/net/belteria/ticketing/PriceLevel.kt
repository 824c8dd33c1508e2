/*
 * Serializable wrapper around a single string, serialized with one value property.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class PriceLevel(
    val value: String,
)
