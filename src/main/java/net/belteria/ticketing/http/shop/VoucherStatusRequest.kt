package net.belteria.ticketing.http.shop

import java.net.URLEncoder
import net.belteria.common.http.base.GetRequest
import net.belteria.ticketing.data.shop.Voucher

/**
 * Asks the shop for the state of a voucher, by its code.
 */
class VoucherStatusRequest(voucherCode: String) : GetRequest<Voucher>() {

    /**
     * URLEncoder writes a space as +; here %20 is used instead, so "A B" becomes A%20B.
     */
    override val endPoint = "Shop/Voucher/" + URLEncoder.encode(voucherCode, "UTF-8").replace("+", "%20")
    override val logTag = "VoucherStatusRequest"
    override val responseSerializer get() = Voucher.serializer()
}
