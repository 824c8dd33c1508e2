package net.belteria.efa.model

import kotlinx.serialization.Serializable

/**
 * A walk before, after or within a leg (position such as "BEFORE" or "AFTER"), in seconds.
 */
@Serializable
data class FootPathInfo(
    val position: String = "",
    val duration: Int = 0
)
