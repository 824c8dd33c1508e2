package net.belteria.ticketing.http.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.GetRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError

/**
 * Asks the shop for the barcode of a bought ticket, by the ticket's (or its detail's) id.
 */
class TicketBarcodeRequest(id: Long) : GetRequest<TicketBarcodeRequest.Response>() {

    /**
     * Keys are capitalised as the shop sends them; either may be absent.
     */
    @Serializable
    data class Response(
        @SerialName("QrCode") val qrCode: String? = null,
        @SerialName("Error") override val error: ResponseError? = null
    ) : Request.Response

    /**
     * The id goes into the path as decimal digits, e.g. Shop/Barcode/42.
     */
    override val endPoint = "Shop/Barcode/$id"
    override val logTag = "TicketBarcodeRequest"
    override val responseSerializer get() = Response.serializer()
}
