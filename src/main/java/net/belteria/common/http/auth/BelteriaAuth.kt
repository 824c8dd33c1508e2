package net.belteria.common.http.auth

/**
 * How a request authenticates at its server.
 */
interface BelteriaAuth

/**
 * Sent as the header "Authorization: Bearer <token>".
 */
data class BearerTokenAuth(val token: String) : BelteriaAuth
