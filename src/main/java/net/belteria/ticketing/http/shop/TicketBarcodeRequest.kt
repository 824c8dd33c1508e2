package net.belteria.ticketing.http.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.PostRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError

/**
 * Asks the shop for the barcode of a bought ticket.
 */
class TicketBarcodeRequest(payload: Payload) : PostRequest<TicketBarcodeRequest.Payload, TicketBarcodeRequest.Response>(payload) {

    @Serializable
    data class Payload(
        @SerialName("ID") val id: Long
    )

    @Serializable
    data class Response(
        @SerialName("QrCode") val qrCode: String? = null,
        @SerialName("Error") override val error: ResponseError? = null
    ) : Request.Response

    override val endPoint = "Shop/QrCode"
    override val logTag = "TicketBarcodeRequest"
    override val payloadSerializer get() = Payload.serializer()
    override val responseSerializer get() = Response.serializer()
}
