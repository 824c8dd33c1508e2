package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.jsonTicketingParser

/**
 * Payload of a create order result
 *
 * @property isCanceled String
 * @property paymentId String
 * @property ticketFormat String
 * @property ticketOrderIds String
 */
@Serializable
data class CreateOrderResultPayload(
    @SerialName("IsCanceled")
    val isCanceled: String = "",
    @SerialName("PaymentID")
    val paymentId: String = "",
    @SerialName("TicketFormat")
    val ticketFormat: String = "",
    @SerialName("TicketOderIDs")
    val ticketOrderIds: String = ""
) {

    /**
     * create json
     *
     * @return String
     */
    fun toJson(): String =jsonTicketingParser.encodeToString(serializer(), this)

    companion object {

        /**
         * From Json to [CreateOrderResultPayload]
         *
         * @param str String
         * @return [CreateOrderResultPayload] or null if parsing fails
         */
        fun fromJson(str: String) = runCatching {
            // Every field defaults to an empty string, so a missing key decodes as "" rather than
            // failing. Null comes only from malformed JSON or values of the wrong type.
            jsonTicketingParser.decodeFromString(serializer(), str)
        }.getOrNull()

    }

}
