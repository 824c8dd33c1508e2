/*
 * Stand-in for the OAuth2 sign-in service's token endpoint (a sign-in service these machines
 * cannot reach), as TokenRequestGenerator calls it:
 *
 *   POST /oauth2/token   form body client_id, provider, grant_type, code, scope, redirect_uri
 *     200 {"access_token": "<header>.<payload>.", "expires_in": 3600, "token_type": "Bearer", "scope": "<scope>"}
 *         The token is an unsigned JWT (parts in standard Base64, as JWT.parse reads them) whose
 *         payload names the user the code stands for: {"sub": "<code>", "client_id", "scope", "iat", "exp"}.
 *     400 {"error": "invalid_request", ...} when the form has no code.
 */
package stubs.backend

import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class OAuth2TokenEndpoint {
    fun register(standIn: BackendStandIn) {
        standIn.route("POST", "/oauth2/token", ::token)
    }

    private fun token(call: Call): Reply {
        val form = call.form
        // Any non-blank code is accepted as sub; an OAuth2 token endpoint checks that the code was
        // issued to the client.
        val code = form["code"]?.takeIf { it.isNotBlank() }
            ?: return Reply.json(buildJsonObject {
                put("error", "invalid_request")
                put("error_description", "the form has no code")
            }, 400)
        val scope = form["scope"] ?: "ticketing"
        val issuedAt = System.currentTimeMillis() / 1000
        val header = buildJsonObject { put("alg", "none"); put("typ", "JWT") }
        val payload = buildJsonObject {
            put("sub", code)
            form["client_id"]?.let { put("client_id", it) }
            put("scope", scope)
            put("iat", issuedAt)
            put("exp", issuedAt + EXPIRES_IN)
        }
        return Reply.json(buildJsonObject {
            put("access_token", "${encode(header)}.${encode(payload)}.")
            put("expires_in", EXPIRES_IN)
            put("token_type", "Bearer")
            put("scope", scope)
        })
    }

    private fun encode(part: JsonObject) =
        Base64.getEncoder().withoutPadding().encodeToString(part.toString().encodeToByteArray())

    companion object {
        const val EXPIRES_IN = 3600L
    }
}
