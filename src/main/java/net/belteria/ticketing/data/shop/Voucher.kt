/*
 * Holds a voucher's prices, VAT rate, usage count and redemption flag under PascalCase JSON keys,
 * and converts it to and from JSON text with the shared ticketing parser.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.jsonTicketingParser

@Serializable
data class Voucher(
    @SerialName("TotalPrice")
    val totalPrice: Double? = 0.0,
    @SerialName("UsedPrice")
    val usedPrice: Double? = 0.0,
    @SerialName("Redeemed")
    val redeemed: Boolean = true,
    @SerialName("VatRate")
    val vatRate: Double? = 0.0,
    @SerialName("LastModified")
    val lastModified: String? = "",
    @SerialName("Usage")
    val usage: Int? = 0,
    @SerialName("ClientID")
    val cliendId: String? = "",
    @SerialName("VoucherNumber")
    val voucherNumber: String = ""
) {

    fun toJson(): String {
        // Keys in the output follow the SerialName values.
        return jsonTicketingParser.encodeToString(serializer(), this)
    }

    companion object {
        fun fromJson(str: String): Voucher? {
            // Any exception from decoding, such as malformed JSON text, is caught and returned as
            // null.
            return runCatching {
                jsonTicketingParser.decodeFromString(serializer(), str)
            }.getOrNull()
        }
    }
}
