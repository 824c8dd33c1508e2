package net.belteria.ticketing

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import net.belteria.ticketing.data.TicketDetail

@Serializable
data class Product(
    val tariff: String? = "",
    val efaId: String = "",
    val description: String = "",
    val name: String = "",
    val shortDescription: String = "",
    val fromPrice: Price? = null,
    var actualPrice: Price? = null,
    val configurableOptions: List<ProductOption<*>>,
    val customRequiredOptions: List<ProductOption<*>>,
    val customOptionalOptions: List<ProductOption<*>>,
    val childProducts: List<ChildProduct>,
    val totalCredit: Int = 1,
    var mainTicketDetail: TicketDetail? = null,
    var activeChildProduct: ChildProduct? = null,
    val sort: Int = -1,
    val productCategory: ProductCategory? = null,
    val canBePurchasedExternally: Boolean = false,
    var isFavourite: Boolean = false,
) {
    // Serialized, but not part of equals/hashCode/toString/copy
    var customProperties: JsonObject = JsonObject(emptyMap())

    /**
     * Uses the same Json instance as fromJson, so a product written here reads back with matching
     * settings.
     */
    fun toJson() = jsonTicketingParserEncodingDefaults.encodeToString(this)

    companion object {
        // Throws a SerializationException if the input is malformed or lacks any of the three
        // option lists or childProducts, since those have no default.
        fun fromJson(str: String) =
            jsonTicketingParserEncodingDefaults.decodeFromString<Product>(str)
    }

    // internal

    internal fun allProductOptions() =
        listOf(configurableOptions, customRequiredOptions, customOptionalOptions).flatten()
}
