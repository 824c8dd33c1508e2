/*
 * Holds one personalized ticket as a serializable record whose properties map to capitalized JSON
 * keys, with the three date fields read and written through an ISO 8601 serializer. Encoding and
 * decoding both go through the shared jsonTicketingParser, so its configuration applies in both
 * directions.
 */
package net.belteria.ticketing.data.personalization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.ticketing.jsonTicketingParser

/**
 * Only userId has no default, so decoding fails when "UserID" is absent; an absent string key
 * becomes "" and an absent "Usage" becomes 1.
 */
@Serializable
data class PersonalizationTicket(

    @SerialName("ID")
    val id: Long? = null,

    @SerialName("UserID")
    val userId: Long,

    @SerialName("TicketEntitlementID")
    val ticketEntitlementId: Long? = null,

    @SerialName("Name")
    val name: String? = "",

    @SerialName("Key")
    val key: String? = "",

    @SerialName("PriceLevel")
    val priceLevel: String? = "",

    @SerialName("AreaNumber")
    val areaNumber: String? = "",

    @SerialName("ZoneName")
    val zoneName: String? = "",

    @SerialName("ZoneKey")
    val zoneKey: String? = "",

    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("Created")
    val created: DateTime? = null,

    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ValidUntil")
    val validUntil: DateTime? = null,

    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("ValidFrom")
    val validFrom: DateTime? = null,

    @SerialName("Tariff")
    val tariff: String? = "",

    @SerialName("Usage")
    val usage: Int? = 1
) {
    fun toJson(): String {
        // Whether default-valued properties appear in the output depends on the shared parser's
        // encodeDefaults setting.
        return jsonTicketingParser.encodeToString(this)
    }

    companion object {
        // Returns null if the string cannot be parsed.
        fun fromJson(str: String): PersonalizationTicket? {
            return try {
                jsonTicketingParser.decodeFromString<PersonalizationTicket>(str)
            } catch (t: Throwable) {
                null
            }

        }
    }
}
