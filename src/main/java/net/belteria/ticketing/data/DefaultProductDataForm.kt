/*
 * Holds one product's ticket data as a serializable value with a default for every field, and
 * converts it to and from JSON through the shared jsonTicketingParserEncodingDefaults instance;
 * fromJson returns null when decoding fails.
 */
package net.belteria.ticketing.data

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParserEncodingDefaults

@Serializable
data class DefaultProductDataForm(
    override val priceLevel: String = "",
    override val relationKeys: List<RelationKey> = emptyList(),
    override val price: Double = -1.0,
    override val efaId: String = "",
    override val tariff: String = "",
    override val validFrom: String = "",
    override val originStop: TicketStop? = null,
    override val destinationStop: TicketStop? = null,
    override val areaNumber: String = "",
    override val useQuota: Int = 1,
    override val passengerCount: Int = 1,
    override val eavCode: String = "",
    override val productNumber: String = "",
    override val zones: List<String> = emptyList(),
    override val originZone: String? = "",
    override val targetZone: String? = ""
) : ProductDataForm() {
    override fun toJson(): String {
        return jsonTicketingParserEncodingDefaults.encodeToString(this)
    }

    companion object {
        fun fromJson(str: String): DefaultProductDataForm? {
            return try {
                jsonTicketingParserEncodingDefaults.decodeFromString<DefaultProductDataForm>(str)
            } catch (e: Throwable) {
                null
            }
        }
    }
}
