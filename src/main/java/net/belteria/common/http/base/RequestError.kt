package net.belteria.common.http.base

/**
 * An error reported by the server, with its code and text.
 */
data class RequestError(val errorCode: ErrorCodes, val description: String)
