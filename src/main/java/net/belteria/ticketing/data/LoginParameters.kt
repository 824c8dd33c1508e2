/*
 * Holds a serializable access token paired with its expiry value, stored as a Long.
 */
package net.belteria.ticketing.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginParameters(
    val accessToken: String,
    val expiresIn: Long,
)
