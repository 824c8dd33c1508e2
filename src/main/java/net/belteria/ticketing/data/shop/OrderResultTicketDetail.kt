/*
 * Describes one ticket from an order result as read from JSON through kotlinx.serialization,
 * mapping capitalized keys to Kotlin properties.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the ID key is required; a missing key falls back to its default, such as an empty string or
 * list, 0.0 for Price, or -1 for UsedQuota, so an absent quota differs from a reported zero. The
 * types still allow null, so readers must handle null and the defaults.
 */
@Serializable
data class OrderResultTicketDetail(
    @SerialName("ID") val id: Long,
    @SerialName("Price") val price: Double? = 0.0,
    @SerialName("AreaNumber") val areaNumber: String? = "",
    @SerialName("AreaName") val areaName: String? = "",
    @SerialName("Origin") val origin: String? = "",
    @SerialName("ZoneName") val zoneName: String? = "",
    @SerialName("OriginName") val originName: String? = "",
    @SerialName("AlternativeAreaNumber") val alternativeAreaNumber: String? = "",
    @SerialName("ExtraAlternativeAreaNumber") val extraAlternativeAreaNumber: String? = "",
    @SerialName("ValidFrom") val validFrom: String? = "",
    @SerialName("ValidTo") val validTo: String? = "",
    @SerialName("QrCode") val qrCode: String? = "",
    @SerialName("ShortTrack") val shortTrack: String? = "",
    @SerialName("Dob") val dateOfBirth: String? = "",
    @SerialName("Holder") val holder: String? = "",
    @SerialName("Gender") val gender: String? = "",
    @SerialName("TariffArea") val tariffAreas: List<String>? = emptyList(),
    @SerialName("RouteArea") val routeAreas: List<RouteArea>? = emptyList(),
    @SerialName("UsedQuota") val usedQuota: Int? = -1,
)
