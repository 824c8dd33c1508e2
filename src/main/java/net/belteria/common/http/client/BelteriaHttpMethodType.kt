/*
 * Unlike HTTPMethod, this set has PATCH and lacks HEAD.
 */
package net.belteria.common.http.client

enum class BelteriaHttpMethodType {
    GET, POST, DELETE, PATCH
}
