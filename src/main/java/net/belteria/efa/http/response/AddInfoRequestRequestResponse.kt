/*
 * Models a response that carries infos and an optional timestamp next to the shared response
 * fields, and builds one from JSON text. Decoding uses the shared jsonNonstrict configuration, and
 * the result is frozen before it is returned.
 */
package net.belteria.efa.http.response

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.common.util.concurrent.freeze
import net.belteria.common.util.jsonNonstrict
import net.belteria.efa.http.EFAError
import net.belteria.efa.http.EFAResponse
import net.belteria.efa.http.EFAServerInfo
import net.belteria.efa.http.EFASystemMessage
import net.belteria.efa.model.Infos

/**
 * Every field has a default, so JSON missing a key decodes to empty infos, a null timestamp, no
 * messages or an empty version.
 */
@Serializable
data class AddInfoRequestRequestResponse(
    val infos: Infos = Infos(),
    @Serializable(with = ISO8601DateTimeSerializer::class)
    val timeStamp: DateTime? = null,
    override val error: EFAError? = null,
    override val serverInfo: EFAServerInfo? = null,
    override val systemMessages: List<EFASystemMessage> = emptyList(),
    override val version: String = ""
) : EFAResponse {

    companion object {

        fun parse(json: String?): AddInfoRequestRequestResponse? {
            // A null input and a decoding exception both yield null, so callers get the same
            // result in either case.
            if (json == null) return null
            return try {
                jsonNonstrict.decodeFromString(serializer(), json).freeze()
            } catch (e: Exception) {
                // The exception is only printed to standard output and is not rethrown.
                println(e)
                null
            }
        }
    }
}
