/*
 * Models one order record exchanged as JSON with PascalCase keys and converts it to and from text
 * through the shared jsonTicketingParser. Keys absent from the input take the defaults below:
 * empty strings, zero prices, or null for the validity dates and date of birth.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.jsonTicketingParser

@Serializable
data class LegacyOrderResult(
    @SerialName("PurchaseId")
    val purchaseId: String? = "",
    @SerialName("TicketId")
    val ticketId: String? = "",
    @SerialName("Ticket")
    val ticket: String? = "",
    @SerialName("QrCode")
    val qrCode: String? = "",
    @SerialName("ValidFrom")
    val validFrom: String? = null,
    @SerialName("ValidTo")
    val validTo: String? = null,
    @SerialName("Origin")
    val origin: String? = "",
    @SerialName("PriceLevel")
    val priceLevel: String? = "",
    @SerialName("AreaNumber")
    val areaNumber: String? = "",
    @SerialName("Price")
    val price: Double? = 0.0,
    @SerialName("VatRate")
    val vatRate: Double? = 0.0,
    @SerialName("Dob")
    val dateOfBirth: String? = null,
    @SerialName("Holder")
    val holder: String? = "",
    @SerialName("Gender")
    val gender: String? = ""
) {
    /**
     * Output keys follow the SerialName values, so purchaseId is written as "PurchaseId".
     */
    fun toJson(): String = jsonTicketingParser.encodeToString(serializer(), this)
    companion object {
        // Every Throwable raised while decoding, such as from malformed or mistyped input, is
        // caught and turned into null rather than rethrown.
        fun fromJson(str: String): LegacyOrderResult? {
            return try {
                jsonTicketingParser.decodeFromString(serializer(), str)
            } catch (e: Throwable) { null }
        }
    }
}
