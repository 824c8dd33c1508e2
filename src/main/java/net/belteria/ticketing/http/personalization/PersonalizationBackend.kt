package net.belteria.ticketing.http.personalization

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParser

/**
 * The personalization service: a key naming it and the base URL its endpoints are resolved against.
 */
@Serializable
class PersonalizationBackend(
    val key: String,
    val url: String,
) {
    companion object {
        /**
         * Malformed or incomplete JSON gives null instead of throwing; unknown keys are ignored.
         */
        fun fromJson(str: String): PersonalizationBackend? = runCatching {
            jsonTicketingParser.decodeFromString(serializer(), str)
        }.getOrNull()
    }

    fun toJson(): String = jsonTicketingParser.encodeToString(this)
}
