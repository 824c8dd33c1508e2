/*
 * Holds one ticket's price, leg range, validity rules and relation keys as a kotlinx.serialization
 * record.
 */
package net.belteria.ticketing.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.util.StringMapSerializer

/**
 * Every property has a default, so an absent key decodes to an empty string, zero or empty
 * collection. An explicit null in the input still gives null for the nullable ones. The property
 * url is read and written under the key URL, and properties goes through StringMapSerializer.
 */
@Serializable
data class TicketDetail(
    var id: String? = "",
    var name: String? = "",
    var comment: String? = "",
    @SerialName("URL") var url: String? = "",
    var currency: String? = "",
    var priceLevel: String? = "",
    var priceBrutto: Double? = 0.0,
    var priceNetto: Double? = 0.0,
    var taxPercent: Double? = 0.0,
    var fromLeg: Int? = 0,
    var toLeg: Int? = 0,
    var net: String? = "",
    var person: String? = "",
    var travellerClass: String? = "",
    var timeValidity: String? = "",
    var validMinutes: Int? = 0,
    var isShortHaul: String? = "",
    var returnsAllowed: String? = "",
    var validForOneJourneyOnly: String? = "",
    var validForOneOperatorOnly: String? = "",
    var nameValidityArea: String? = "",
    var numberOfChanges: Int? = 0,
    val validFrom: String ?= "",
    val validTo: String ?= "",
    val relationKeys: List<RelationKey>? = listOf(),
    @Serializable(with = StringMapSerializer::class)
    var properties: Map<String, String> = mapOf()
)
