package net.belteria.ticketing

import kotlinx.serialization.Serializable

/**
 * Outcome of a product validation: the validated product and whether it can be bought as it stands.
 */
@Serializable
data class ValidationResult(
    val product: Product,
    val isPurchasable: Boolean,
)
