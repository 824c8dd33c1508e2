/*
 * Holds the origin stop, zone, relation, product and price data of a serializable ticket
 * blueprint, with an optional validity window whose two dates are read and written as ISO 8601
 * text.
 */
package net.belteria.ticketing.blueprint

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * The two date keys keep their property names, while every other field maps to a capitalized key;
 * since all fields have defaults, kotlinx.serialization treats absent keys as optional when
 * decoding.
 */
@Serializable
data class CustomOptionsRequiredBlueprint(
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val validFrom: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val validUntil: DateTime? = null,
    @SerialName("OriginStop")
    var originStop: String = "",
    @SerialName("OriginZoneId")
    var originZoneId: String = "",
    @SerialName("OriginZoneName")
    var originZoneName: String = "",
    @SerialName("OriginStopId")
    var originStopId: String = "",
    @SerialName("RelationId")
    var relationId: String = "",
    @SerialName("ProductNumber")
    var productNumber: String = "",
    @SerialName("PriceLevel")
    var priceLevel: String = "",
    @SerialName("Price")
    var price: Double = 0.0
)
