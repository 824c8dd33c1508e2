/*
 * Declares a GET request whose reply decodes into Response, holding locations, server info, system
 * messages and version, with a companion parse from raw JSON.
 */
package net.belteria.efa.http.request

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.common.util.concurrent.freeze
import net.belteria.common.util.jsonNonstrict
import net.belteria.efa.http.EFAServerInfo
import net.belteria.efa.http.EFASystemMessage
import net.belteria.efa.model.Location

internal class StopFinderRequest : GetRequest<StopFinderRequest.Response>() {

    /**
     * Every field has a default, so JSON missing a key still decodes; for example, no locations
     * key gives an empty list.
     */
    @Serializable
    data class Response(
        val locations: List<Location> = emptyList(),
        val serverInfo: EFAServerInfo? = null,
        val systemMessages: List<EFASystemMessage> = emptyList(),
        val version: String = ""
    ) : Request.Response {

        /**
         * Always null, so the response itself never reports an error.
         */
        override val error: ResponseError? = null

        companion object {
            /**
             * Yields null for null input and, after printing the exception, for any decoding
             * failure.
             */
            fun parse(json: String?): Response? {
                if (json == null) return null

                return try {
                    jsonNonstrict.decodeFromString(serializer(), json).freeze()
                } catch (e: Exception) {
                    println(e)
                    null
                }
            }
        }

    }

    override val endPoint = ""
    override val logTag: String = "StopFinderRequest"
    override val responseSerializer = Response.serializer()
    override val payloadSerializer: KSerializer<*>? = null

}
