/*
 * Serializable system message; absent keys decode to empty strings, or code -1.
 */
package net.belteria.efa.http

import kotlinx.serialization.Serializable

@Serializable
data class EFASystemMessage(
    val code: Int = -1,
    val module: String = "",
    val type: String = "",
    val error: String = "",
    val text: String = ""
)
