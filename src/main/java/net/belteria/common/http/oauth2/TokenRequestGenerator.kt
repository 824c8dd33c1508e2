/*
 * Builds an OAuth2 token request and decodes its reply. Payload turns its set fields into a
 * form-encoded body, request wraps that body with url and a form content type as a POST, and
 * parseResponse maps a successful JSON reply onto Response.
 */
package net.belteria.common.http.oauth2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

import net.belteria.common.http.HTTPHeaders
import net.belteria.common.http.HTTPMethod
import net.belteria.common.http.HTTPRequest
import net.belteria.common.http.HTTPResponse
import net.belteria.common.http.ParametersBuilder
import net.belteria.common.http.toString
import net.belteria.common.util.jsonNonstrict

public class TokenRequestGenerator(
    public val url: String,
    public val payload: Payload
) {

    public data class Payload(
        val client_id: String?, val provider: String?, val grant_type: String?,
        val code: String?, val scope: String?, val redirect_uri: String?
    ) {
        /**
         * Null fields are left out rather than sent empty; the rest appear in append order, UTF-8
         * encoded.
         */
        public fun toByteArray(): ByteArray {
            val payloadParameters = ParametersBuilder()
            client_id?.let { payloadParameters.append("client_id", it) }
            provider?.let { payloadParameters.append("provider", it) }
            grant_type?.let { payloadParameters.append("grant_type", it) }
            code?.let { payloadParameters.append("code", it) }
            scope?.let { payloadParameters.append("scope", it) }
            redirect_uri?.let { payloadParameters.append("redirect_uri", it) }
            return payloadParameters.toString(false).encodeToByteArray()
        }
    }

    /**
     * Computed on each access, so every read builds a new request and re-encodes the payload.
     */
    public val request: HTTPRequest
        get() = HTTPRequest(
            url, mutableMapOf(HTTPHeaders.contentType to "application/x-www-form-urlencoded"),
            requestMethod = HTTPMethod.POST, payload.toByteArray()
        )

    /**
     * Yields null for a non-success status or absent body; malformed JSON or a missing field can
     * still throw.
     */
    public fun parseResponse(response: HTTPResponse): Response? {
        if (!response.statusCode.isSuccessful()) {
            return null
        }
        if (response.body == null) {
            return null
        }
        val responseBody = response.body!!.decodeToString()
        return jsonNonstrict.decodeFromString<Response>(responseBody)
    }

    /**
     * Every field is required; SerialName maps the snake_case keys.
     */
    @Serializable
    data class Response(
        @SerialName("access_token") val accessToken: String,
        @SerialName("expires_in") val expiresIn: Long,
        @SerialName("token_type") val tokenType: String, val scope: String
    )
}
