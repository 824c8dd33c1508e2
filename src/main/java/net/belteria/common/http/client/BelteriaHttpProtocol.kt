/*
 * Plain or TLS-secured HTTP; no WebSocket or SOCKS entries here.
 */
package net.belteria.common.http.client

enum class BelteriaHttpProtocol {
    HTTP, HTTPS
}
