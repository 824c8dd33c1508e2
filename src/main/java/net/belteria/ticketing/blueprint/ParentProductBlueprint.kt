package net.belteria.ticketing.blueprint

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * Blueprint for a ParentProduct
 */
@Serializable
data class ParentProductBlueprint(
    @SerialName("Sort")
    var sort: Int = -1,
    @SerialName("Tariff")
    var tariff: String = "",
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ProductValidFrom")
    val validFrom: DateTime,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ProductValidUntil")
    val validUntil: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("Selection")
    val selection: DateTime? = null,
    @SerialName("ProductChild")
    var childProducts: List<ChildProductBlueprint> = emptyList(),
    @SerialName("ProductCategory")
    var productCategoryBlueprint: JsonObject? = null,
    @SerialName("CustomOptionsRequired")
    var customOptionsRequiredBlueprint: JsonObject? = null,
    @SerialName("CustomOptionsOptional")
    var customOptionsOptionalBlueprint: JsonObject? = null,
    @SerialName("ConfigurableOptions")
    var configurableOptionsBlueprint: JsonObject? = null,
    @SerialName("PreSale")
    var preSale: String? = "",
    @SerialName("TotalCredit")
    var totalCredit: Int? = 1,
    @SerialName("EfaId")
    override var efaId: String = "",
    @SerialName("Description")
    override var description: String? = null,
    @SerialName("Name")
    override var name: String? = "",
    @SerialName("ShortDescription")
    override var shortDescription: String? = null
) : ProductBlueprint()
