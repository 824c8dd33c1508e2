package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * When a message was written and changed, and when it is shown and valid.
 */
@Serializable
data class Timestamps(
    val availability: TimePeriod? = null,
    val validity: List<TimePeriod> = emptyList(),
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val creation: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val lastModification: DateTime? = null
)
