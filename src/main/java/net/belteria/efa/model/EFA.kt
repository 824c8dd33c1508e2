/*
 * Holds the connection settings for one keyed server, with mutable encoding and time zone
 * settings. It converts to and from JSON through the shared parser and supplies the base for
 * request URLs.
 */
package net.belteria.efa.model

import io.ktor.http.URLBuilder
import kotlinx.serialization.Serializable
import net.belteria.common.http.URLProtocol
import net.belteria.common.util.jsonCommonParser

@Serializable
class EFA(
  val key: String,
  val protocol: String,
  val host: String,
  val path: String,
  val port: Int = 0,
  val usename: String? = null,
  val password: String? = null
) {
  /**
   * These are body properties with defaults rather than constructor parameters, so they can be
   * changed after construction.
   */
  var xmlEncoding: String = "8859-1"
  var urlEncoding: String = "8859-1"
  var timeZone: String = ""

  fun toJson(): String {
    return jsonCommonParser.encodeToString(serializer(), this)
  }

  companion object {
    // Returns null when the input cannot be decoded
    fun fromJson(str: String): EFA? {
      return runCatching {
        jsonCommonParser.decodeFromString(serializer(), str)
      }.getOrNull()
    }

  }

}

/**
 * The path becomes efa.path, a slash, then requestName, so path "/api" with "trip" gives
 * "/api/trip". The protocol string is resolved through createOrDefault.
 */
fun URLBuilder.Companion.FromEfa(efa: EFA, requestName: String): URLBuilder =
  URLBuilder(
    URLProtocol.createOrDefault(efa.protocol),
    efa.host,
    efa.port,
    user = efa.usename,
    password = efa.password,
    encodedPath = "${efa.path}/$requestName",
  )
