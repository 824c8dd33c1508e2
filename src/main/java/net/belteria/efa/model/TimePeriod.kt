package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * A span of time; an absent end stays null.
 */
@Serializable
data class TimePeriod(
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val from: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val to: DateTime? = null
)
