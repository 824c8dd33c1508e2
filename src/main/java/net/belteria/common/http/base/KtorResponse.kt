package net.belteria.common.http.base

/**
 * A parsed response body that may carry the error the server reported in it.
 */
interface KtorResponse {
    /**
     * Null when the body reports no error.
     */
    val error: ResponseError?
}
