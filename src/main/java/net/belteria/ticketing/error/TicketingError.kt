package net.belteria.ticketing.error

import kotlinx.serialization.Serializable
import net.belteria.common.error.BelteriaError

/**
 * An error of the ticketing layer; code is one of [TicketingErrorCodes].
 */
@Serializable
data class TicketingError(
    override val code: Int,
    override val description: String
) : BelteriaError()
