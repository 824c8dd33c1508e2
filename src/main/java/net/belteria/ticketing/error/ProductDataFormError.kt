package net.belteria.ticketing.error

import kotlinx.serialization.Serializable
import net.belteria.common.error.BelteriaError

/**
 * An error found in a product data form, or in building a product from it; code is one of
 * [ProductDataFormErrorCodes].
 */
@Serializable
data class ProductDataFormError(
    override val code: Int,
    override val description: String
) : BelteriaError()
