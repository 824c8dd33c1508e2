package net.belteria.common.error

import kotlinx.serialization.Serializable

/**
 * An error of the common layer; code is one of [CommonErrorCodes] or an HTTP status code.
 */
@Serializable
data class CommonError(
    override val code: Int,
    override val description: String
) : BelteriaError()
