package net.belteria.ticketing

import kotlinx.serialization.Serializable

/**
 * Category a product is listed under, read from the blueprint's ProductCategory object.
 */
@Serializable
data class ProductCategory(
    val sort: Int = -1,
    val tariff: String = "",
    val tariffDisplay: String = "",
    val description: String = "",
    val name: String = "",
)
