package net.belteria.common.http

/**
 * Names of the HTTP headers that the plain client reads and sets.
 */
object HTTPHeaders {
    /**
     * The standard names in their usual capitalisation.
     */
    const val contentType = "Content-Type"
    const val contentLength = "Content-Length"
    const val transferEncoding = "Transfer-Encoding"
}
