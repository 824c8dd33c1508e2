/*
 * Holds the connection settings for an EFA backend, converts them to and from JSON with the shared
 * ticketing parser, and builds an EFA object from them. toEFA reads the mutable encoding and
 * time-zone fields when it is called, so set them before calling it.
 */
package net.belteria.ticketing.http.efa

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import net.belteria.efa.model.EFA
import net.belteria.ticketing.jsonTicketingParser

@Serializable
class EfaBackend(
        val key: String,
        val protocol: String,
        val host: String,
        val path: String,
        val port: Int = 0,
        val username: String? = null,
        val password: String? = null
) {
    var xmlEncoding : String = "8859-1"
    var urlEncoding : String = "8859-1"
    var timeZone: String = ""

    companion object {
        fun fromJson(str: String): EfaBackend? {
            return try {
                jsonTicketingParser.decodeFromString(serializer(), str)
            } catch (t: Throwable) {
                // Any decoding failure, malformed JSON included, gives null instead of an
                // exception.
                null
            }
        }
    }

    fun toJson(): String {
        return jsonTicketingParser.encodeToString(this)
    }

    internal fun toEFA() : EFA {

        val efa = EFA(key, protocol, host, path, port, username, password)
        efa.xmlEncoding = xmlEncoding
        efa.urlEncoding = urlEncoding
        efa.timeZone = timeZone

        return efa
    }
}
