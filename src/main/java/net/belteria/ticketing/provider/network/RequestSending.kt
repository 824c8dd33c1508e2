package net.belteria.ticketing.provider.network

import net.belteria.common.error.BelteriaError
import net.belteria.common.error.CommonError
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.http.auth.BearerTokenAuth
import net.belteria.common.http.base.Request

/**
 * Sends the request to its endpoint under [baseUrl], with the bearer token if one is given; the
 * parsed answer or the error, both null for an empty answer.
 */
internal suspend fun <R> Request<R>.send(baseUrl: String, accessToken: String? = null): Pair<R?, BelteriaError?> {
    val result = run(baseUrl.trimEnd('/') + "/" + endPoint, auth = accessToken?.let { BearerTokenAuth(it) })
    return Pair(result.data, result.error())
}

/**
 * The value, or the error; an answer without the value is an error too.
 */
internal fun <T> answer(value: T?, error: BelteriaError?): Pair<T?, BelteriaError?> =
    if (error == null && value != null) Pair(value, null)
    else Pair(null, error ?: CommonError(CommonErrorCodes.InternalError.code, "The answer holds no data"))
