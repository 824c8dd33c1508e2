/*
 * Holds one serializable pair of string key and string value.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable

@Serializable
data class CommonOption(
    val key: String,
    val value: String
)
