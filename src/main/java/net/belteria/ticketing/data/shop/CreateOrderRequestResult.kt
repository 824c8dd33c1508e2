package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import net.belteria.ticketing.jsonTicketingParser

/**
 *
 * @property myTickets List<MyTicket>
 * @property redirectUrl String
 */
@Serializable
data class CreateOrderRequestResult(
    val myTickets: List<MyTicket>,
    val redirectUrl: String
) {

    /**
     * Create json
     *
     * @return String
     */
    fun toJson(): String =jsonTicketingParser.encodeToString(serializer(), this)

    companion object {

        /**
         * from Json to [CreateOrderRequestResult]
         *
         * @param str String
         * @return [CreateOrderRequestResult] or null if parsing fails
         */
        fun fromJson(str: String) = runCatching {
            // runCatching turns any decode error into null instead of throwing. That covers
            // malformed JSON, a missing myTickets or redirectUrl, or a ticket entry whose concrete
            // type the parser cannot resolve.
            jsonTicketingParser.decodeFromString(serializer(), str)
        }.getOrNull()

    }

}
