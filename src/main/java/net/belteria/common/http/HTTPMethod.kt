package net.belteria.common.http

/**
 * Request methods of the plain client; `name` is sent as the method of the connection.
 */
enum class HTTPMethod {
    /**
     * There is no PUT or PATCH; name is sent as is, so it must be a valid method.
     */
    GET, HEAD, POST, DELETE
}
