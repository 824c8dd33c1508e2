package net.belteria.common.http.jwt

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import net.belteria.common.http.Base64
import net.belteria.common.logger.Logging

/**
 * A parsed Json Web Token
 */
public data class JWT(val header: JsonObject?, val payload: JsonObject?) {

    public companion object {
        /**
         * Splits on dots: part one is the header and part two the payload; any signature part is
         * ignored. A token without a dot yields a null payload.
         */
        public fun parse(token: String): JWT {
            val components = token.split(".")
            val header = if (components.size > 0) {
                parseToJsonElement(components[0])
            } else null
            val payload = if (components.size > 1) {
                parseToJsonElement(components[1])
            } else null

            return JWT(header, payload)
        }

        private fun parseToJsonElement(base64EncodedString: String?): JsonObject? {
            if (base64EncodedString == null) {
                return null
            }
            // A part that fails to decode or holds malformed JSON is logged and returns null
            // rather than throwing.
            // JWT parts are base64url: map its alphabet onto the standard one before decoding.
            val decodedPayload = try {
                Base64.decode(base64EncodedString.replace('-', '+').replace('_', '/'))
            } catch (ex: IllegalArgumentException) {
                null
            }
            if (decodedPayload == null) {
                Logging.logger("JWT")
                    .error("parse") { "Could not parse $base64EncodedString" }
                return null
            }
            return try {
                Json.parseToJsonElement(decodedPayload).jsonObject
            } catch (ex: SerializationException) {
                Logging.logger("JWT")
                    .error("parse") { "Could not parse JWT component \"$base64EncodedString\"" }
                return null
            }
        }
    }
}
