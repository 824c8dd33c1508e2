/*
 * Decodes a stop-finder JSON reply into locations plus the shared EFA response fields, returning
 * null for null or undecodable input.
 */
package net.belteria.efa.http.response

import kotlinx.serialization.Serializable
import net.belteria.common.util.concurrent.freeze
import net.belteria.common.util.jsonNonstrict
import net.belteria.efa.http.EFAError
import net.belteria.efa.http.EFAResponse
import net.belteria.efa.http.EFAServerInfo
import net.belteria.efa.http.EFASystemMessage
import net.belteria.efa.model.Location

/**
 * Every property has a default, so fields missing from the JSON decode as empty or null values.
 */
@Serializable
data class StopFinderRequestResponse(
    val locations: List<Location> = listOf(),
    override val error: EFAError? = null,
    override val serverInfo: EFAServerInfo? = null,
    override val systemMessages: List<EFASystemMessage> = listOf(),
    override val version: String = "",
) : EFAResponse {
    companion object {
        fun parse(json: String?): StopFinderRequestResponse? {
            if (json == null) return null
            return try {
                jsonNonstrict.decodeFromString(StopFinderRequestResponse.serializer(), json).freeze()
            } catch (e: Exception) {
                println(e)
                null
            }
        }
    }
}
