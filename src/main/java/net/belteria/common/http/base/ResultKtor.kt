package net.belteria.common.http.base

import io.ktor.client.statement.HttpResponse
import net.belteria.common.error.CommonError
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.http.NotConnectedToInternetException
import net.belteria.common.http.SocketTimeoutException
import net.belteria.common.logger.Logging

data class ResultKtor<ResponseType>(
    val response: HttpResponse?,
    override val data: ResponseType,
    val throwable: Throwable? = null
) : Request.Result<ResponseType> {
    /**
     * A new logger is created per instance, named "Result".
     */
    private val logger = Logging.logger("Result")

    /**
    Liefert den Fehler, null wenn alles ok ist.
    Ein vorliegender [ResponseError] wird im Debug Log ausgegeben.
    Ist eine throwable Vorhanden wird dieser im Debug ausgegeben
    @return [CommonError] oder null
     */
    override fun error(): CommonError? {
        // Wenn http Code zwischen 400-599 liegen
        if (this.response?.status?.value in 400..499 || this.response?.status?.value in 500..599) {
            // Any 4xx or 5xx status wins over throwable and body error, and the description is
            // left empty, e.g. status 503 gives code 503 with "".
            return CommonError(response!!.status.value, "")
        }
        // Wenn eine throwable exisitert
        if (this.throwable != null){
            logger.debug(this.throwable) {"Result has throwable: ${this.throwable}"}
        }
        // Liegt ein ResponseError vor
        val error: ResponseError? = if (this.data is KtorResponse){
            // Only bodies that are KtorResponse can carry a ResponseError; any other type yields
            // no body error.
            this.data.error
        } else {
            null
        }
        if (error != null){
            logger.debug { "Result has error: $error" }
        }

        // Sollte error UND throwable zutreffen wird nur die throwable angezeigt
        return if (this.throwable != null){
            // A throwable outranks a ResponseError in the body; its message falls back to "" when
            // null.
            CommonError(throwableToErrorCode(), this.throwable.message ?: "")
        } else if (error != null){
            error.toCommonError()
        } else {
            null
        }
    }

    /**
    Konvertiert eine [throwable] zu einem Code
    @return `Int` Code
     */
    private fun throwableToErrorCode(): Int {
        // Unknown throwables map to InternalError; only the two listed types get a specific code.
        return when(this.throwable){
            is SocketTimeoutException -> {
                CommonErrorCodes.RequestTimeOut.code
            }
            is NotConnectedToInternetException -> {
                CommonErrorCodes.NoInternetConnection.code
            }
            else -> {
                CommonErrorCodes.InternalError.code
            }
        }
    }
}
