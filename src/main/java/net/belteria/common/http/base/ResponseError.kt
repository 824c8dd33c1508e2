/*
 * Carries an error reply decoded from the JSON keys Subject, Message and MessageID, and turns it
 * into a RequestError or a CommonError whose description is "subject: message".
 */
package net.belteria.common.http.base

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.error.CommonError

@Serializable
data class ResponseError(
    @SerialName("Subject")val subject:String,
    @SerialName("Message")val message:String,
    @SerialName("MessageID")val messageID:Int
){

    /**
     * Keeps the whole ErrorCodes.fromInt result for messageID, whereas toCommonError passes on
     * only its code.
     */
    fun toRequestError(): RequestError {
        return RequestError(
            errorCode = ErrorCodes.fromInt(messageID),
            description = "$subject: $message")
    }
    /**
    Konvertiert ein [ResponseError] zu einem [CommonError].
    @return [CommonError]
     */
    fun toCommonError(): CommonError {
        // For example, subject "Login" and message "denied" give the description "Login: denied".
        return CommonError(
            code = ErrorCodes.fromInt(messageID).code,
            description = "$subject: $message")
    }
}
