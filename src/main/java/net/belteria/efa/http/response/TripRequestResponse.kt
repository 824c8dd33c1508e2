/*
 * Models a trip request reply as journeys plus the common response fields, decoded from JSON by
 * parse.
 */
package net.belteria.efa.http.response

import kotlinx.serialization.Serializable
import net.belteria.common.util.concurrent.freeze
import net.belteria.common.util.jsonNonstrict
import net.belteria.efa.http.EFAError
import net.belteria.efa.http.EFAResponse
import net.belteria.efa.http.EFAServerInfo
import net.belteria.efa.http.EFASystemMessage
import net.belteria.efa.model.Journey

/**
 * Every field has a default, so missing keys decode to empty or null values.
 */
@Serializable
data class TripRequestResponse(
    val journeys: List<Journey> = listOf(),
    override val error: EFAError? = null,
    override val serverInfo: EFAServerInfo? = null,
    override val systemMessages: List<EFASystemMessage> = listOf(),
    override val version: String = ""
) : EFAResponse {

    companion object {
        /**
         * Yields null for null input and for any decoding exception, after printing its message.
         */
        fun parse(json: String?): TripRequestResponse? {
            return json?.let {
                try {
                    jsonNonstrict.decodeFromString(serializer(), it).freeze()
                } catch (e: Exception) {
                    println(e.message)
                    null
                }
            }
        }
    }
}
