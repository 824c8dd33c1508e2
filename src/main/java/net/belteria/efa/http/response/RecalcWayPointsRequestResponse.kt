/*
 * Decodes a server JSON reply carrying recalculated trips plus the shared error, server info,
 * message and version fields, returning null instead of throwing.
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
 * Every field has a default, so keys missing from the JSON decode to empty lists, null or an empty
 * string.
 */
@Serializable
data class RecalcWayPointsRequestResponse(
        val trips: List<Journey> = listOf(),
        override val error: EFAError? = null,
        override val serverInfo: EFAServerInfo? = null,
        override val systemMessages: List<EFASystemMessage> = listOf(),
        override val version: String = "") : EFAResponse {
    companion object {
        fun parse(json: String?): RecalcWayPointsRequestResponse? {
            // A null input yields null without attempting to decode.
            json ?: return null
            return try {
                jsonNonstrict.decodeFromString(serializer(), json).freeze()
            } catch (ex: Exception) {
                // Any decoding failure is printed and mapped to null, so callers cannot tell it
                // apart from a null input.
                println(ex)
                null
            }
        }
    }
}
