/*
 * Turns a coordinate-request reply's JSON text into an EFAResponse carrying locations, returning
 * null for null or undecodable text.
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

@Serializable
data class CoordRequestResponse(
    val locations: List<Location> = emptyList(),
    override val error: EFAError? = null,
    override val serverInfo: EFAServerInfo? = null,
    override val systemMessages: List<EFASystemMessage> = emptyList(),
    override val version: String = ""
) : EFAResponse {
    companion object {
        fun parse(json: String?): CoordRequestResponse? {
            json ?: return null
            return try {
                jsonNonstrict.decodeFromString(serializer(), json).freeze()
            } catch (e: Exception) {
                // Decode errors are printed and swallowed, so callers see only null.
                println(e)
                null
            }
        }
    }
}
