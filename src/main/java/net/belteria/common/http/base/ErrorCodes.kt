package net.belteria.common.http.base

/**
 * The code of an error that a server reports in a response body (ResponseError's MessageID).
 */
data class ErrorCodes(val code: Int) {
    companion object {
        /**
         * Wraps any Int as is; equality follows the code.
         */
        fun fromInt(code: Int): ErrorCodes = ErrorCodes(code)
    }
}
