/*
 * Models a departure reply, locations and stop events plus the common EFA fields, decoded from
 * JSON text by parse.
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
import net.belteria.efa.model.StopEvent

/**
 * Every property has a default, so a reply missing keys still decodes with empty lists and a null
 * error.
 */
@Serializable
data class DepartureRequestResponse(
    val locations: List<Location> = emptyList(),
    val stopEvents: List<StopEvent> = emptyList(),
    override val error: EFAError? = null,
    override val serverInfo: EFAServerInfo? = null,
    override val systemMessages: List<EFASystemMessage> = emptyList(),
    override val version: String = ""
): EFAResponse {

    companion object {
        /**
         * Null input and any decoding failure both yield null, so callers cannot tell them apart.
         */
        fun parse(json: String?): DepartureRequestResponse? =
            if (json == null)
                null
            else {
                try {
                    jsonNonstrict.decodeFromString(
                        DepartureRequestResponse.serializer(),
                        json
                    ).freeze()
                } catch (ex: Exception) {
                    // The exception is only printed, not rethrown.
                    println(ex)
                    null
                }
            }
    }
}
