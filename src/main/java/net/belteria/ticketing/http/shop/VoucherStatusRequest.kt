package net.belteria.ticketing.http.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.http.base.PostRequest
import net.belteria.common.http.base.Request
import net.belteria.common.http.base.ResponseError
import net.belteria.ticketing.data.shop.Voucher

/**
 * Asks the shop for the state of a voucher.
 */
class VoucherStatusRequest(payload: Payload) : PostRequest<VoucherStatusRequest.Payload, VoucherStatusRequest.Response>(payload) {

    @Serializable
    data class Payload(
        @SerialName("VoucherNumber") val voucherNumber: String
    )

    @Serializable
    data class Response(
        @SerialName("Voucher") val voucher: Voucher? = null,
        @SerialName("Error") override val error: ResponseError? = null
    ) : Request.Response

    override val endPoint = "Shop/VoucherStatus"
    override val logTag = "VoucherStatusRequest"
    override val payloadSerializer get() = Payload.serializer()
    override val responseSerializer get() = Response.serializer()
}
