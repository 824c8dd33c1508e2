package net.belteria.common.http

/**
 * The server did not answer the request in time.
 */
class SocketTimeoutException(val request: HTTPRequest, cause: Throwable?) :
    Exception("Timeout for ${request.requestMethod} ${request.url}", cause)
