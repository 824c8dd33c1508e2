/*
 * Wraps an HTTP response, decoded data and an optional throwable, and derives one BelteriaError
 * from them once, when the object is built. generateError checks these sources in a fixed
 * precedence, and throwableToErrorCode maps exceptions to common error codes by the text of the
 * exception or its type.
 */
package net.belteria.common.http.data

import net.belteria.common.error.CommonError
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.error.BelteriaError
import net.belteria.common.http.NotConnectedToInternetException
import net.belteria.common.http.SocketTimeoutException
import net.belteria.common.http.base.KtorResponse
import net.belteria.common.http.base.ResponseError
import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging

data class BelteriaHttpResult<ResultType>(
    val response: BelteriaHttpResponse? = null,
    val data: ResultType? = null,
    private val throwable: Throwable? = null
) {
    /**
     * Must stay above error: property initializers run in declaration order, and generateError
     * uses logger, which would still be null if this line came after it.
     */
    private val logger: Logger = Logging.logger("BelteriaHttpResult")

    val error: BelteriaError? = generateError()

    private fun generateError(): BelteriaError? {
        // An error status wins over every other source; statusCode is an overridable property, so
        // Kotlin cannot smart-cast it and each use needs !!.
        if (response?.statusCode != null && (response.statusCode!!.isClientError() || response.statusCode!!.isServerError())) {
            return CommonError(
                response.statusCode!!.code, response.statusCode!!.message ?: ""
            )
        }

        if (throwable != null) {
            logger.debug(throwable) { "Result has throwable: $throwable" }
        }
        val errorOfData: ResponseError? = if (data is KtorResponse) {
            data.error
        } else {
            null
        }
        if (errorOfData != null) {
            logger.debug { "Result has error: $errorOfData" }
        }

        // Otherwise the precedence is this result's own throwable, then the KtorResponse error,
        // then the response's throwable; if none is present, error is null.
        return if (throwable != null) {
            CommonError(
                throwableToErrorCode(throwable), throwable.message.orEmpty()
            )
        } else if (errorOfData != null) {
            errorOfData.toCommonError()
        } else if (response?.throwable != null) {
            CommonError(throwableToErrorCode(response.throwable), response.throwable?.message.orEmpty())
        } else null
    }

    /**
     * The first matching branch wins; a null throwable turns into the string "null", matches
     * nothing and yields InternalError.
     */
    private fun throwableToErrorCode(throwable: Throwable?) = when {
        throwable.toString().contains("java.net.UnknownHostException") -> CommonErrorCodes.NoInternetConnection.code
        throwable.toString().contains("java.net.SocketTimeoutException") -> CommonErrorCodes.RequestTimeOut.code
        throwable.toString().contains("java.io.IOException") -> CommonErrorCodes.NoInternetConnection.code
        throwable.toString().contains("NSURLErrorTimedOut") -> CommonErrorCodes.RequestTimeOut.code
        throwable.toString().contains("NSURLErrorNotConnectedToInternet") -> CommonErrorCodes.NoInternetConnection.code
        throwable.toString().contains("NSURLErrorDomain") -> CommonErrorCodes.NoInternetConnection.code
        throwable is SocketTimeoutException -> CommonErrorCodes.RequestTimeOut.code
        throwable is NotConnectedToInternetException -> CommonErrorCodes.NoInternetConnection.code
        else -> CommonErrorCodes.InternalError.code
    }
}
