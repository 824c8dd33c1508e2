/*
 * Holds a product category's tariff, display text, description, name and sort value, read and
 * written by kotlinx.serialization under capitalized keys.
 */
package net.belteria.ticketing.blueprint

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take the defaults, so sort is -1 when missing; only the two tariff fields accept an
 * explicit null.
 */
@Serializable
data class ProductCategoryBlueprint(
    @SerialName(value = "Tariff")
    var tariff: String? = "",
    @SerialName(value = "TariffDisplay")
    var tariffDisplay: String? = "",
    @SerialName(value = "Description")
    var description: String = "",
    @SerialName(value = "Name")
    var name: String = "",
    @SerialName(value = "Sort")
    var sort: Int = -1,
)
