/*
 * Holds a child product decoded with kotlinx.serialization, mapping capitalized JSON keys onto
 * properties, four of which override members of ProductBlueprint.
 */
package net.belteria.ticketing.blueprint

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every parameter has a default, so decoding succeeds when a key is absent; the PriceLevel list
 * may itself be null or hold null entries.
 */
@Serializable
data class ChildProductBlueprint(
    @SerialName("EfaId")
    override var efaId: String = "",
    @SerialName("Description")
    override var description: String? = null,
    @SerialName("Name")
    override var name: String? = "",
    @SerialName("ShortDescription")
    override var shortDescription: String? = null,
    @SerialName("PriceLevel")
    var priceLevels: List<String?>? = emptyList(),
    @SerialName("Price")
    var price: Double? = null,
    @SerialName("PriceLevelDisplay")
    var priceLevelDisplay: String? = null,

    @SerialName("Persons")
    var persons: List<Int>? = emptyList(),

    ) : ProductBlueprint()
