/*
 * Server metadata for kotlinx.serialization; absent keys decode to empty strings, or -1.0 for
 * calcTime.
 */
package net.belteria.efa.http

import kotlinx.serialization.Serializable

@Serializable
data class EFAServerInfo(
    val controllerVersion: String = "",
    val serverID: String = "",
    val virtDir: String = "",
    val serverTime: String = "",
    val calcTime: Double = -1.0
)
