package net.belteria.common.http

/**
 * The request could not reach its server: no route, unknown host or a refused connection.
 */
class NotConnectedToInternetException(val request: HTTPRequest, cause: Throwable?) :
    Exception("No connection for ${request.requestMethod} ${request.url}", cause)
