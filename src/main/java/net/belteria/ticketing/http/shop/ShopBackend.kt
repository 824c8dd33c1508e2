package net.belteria.ticketing.http.shop

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParser

/**
 * The shop service: a key naming it and the base URL its endpoints are resolved against.
 */
@Serializable
class ShopBackend(
    val key: String,
    val url: String,
) {
    companion object {
        /**
         * Returns null on malformed JSON or a missing key or url, rather than throwing.
         */
        fun fromJson(str: String): ShopBackend? = runCatching {
            jsonTicketingParser.decodeFromString(serializer(), str)
        }.getOrNull()
    }

    fun toJson(): String = jsonTicketingParser.encodeToString(this)
}
