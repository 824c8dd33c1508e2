/*
 * Serializable download entry; absent fields decode to an empty string or zero.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Download(
    val type: String = "",
    val url: String = "",
    val size: Int = 0
)
