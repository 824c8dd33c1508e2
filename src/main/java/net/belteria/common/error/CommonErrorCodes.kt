/*
 * Codes for CommonError: three HTTP statuses plus 1000, outside HTTP's range.
 */
package net.belteria.common.error

enum class CommonErrorCodes(val code: Int) {
    Unauthorized(401),
    RequestTimeOut(408),
    InternalError(500),
    NoInternetConnection(1000)
}
