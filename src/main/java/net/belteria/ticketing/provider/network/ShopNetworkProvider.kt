/*
 * Declares the serializable base for the shop's network calls: QR codes, voucher checks, order
 * results, purchased tickets and order creation. Every abstract call suspends and returns a pair
 * of an optional result and an optional BelteriaError, so callers check both halves instead of
 * catching exceptions. Subclasses supply the transport, and the companion object is left empty.
 */
package net.belteria.ticketing.provider.network

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import net.belteria.common.error.BelteriaError
import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging
import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.shop.CreateOrderResultPayload
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.http.shop.CreateOrderRequest

@Serializable
abstract class ShopNetworkProvider{

    @Transient protected val logger: Logger = Logging.logger("ShopNetworkProvider")

    abstract suspend fun requestQRCode(id: Long, accessToken: String): Pair<String, BelteriaError?>

    abstract suspend fun checkVoucherStatus(voucherCode: String): Pair<Voucher?, BelteriaError?>

    abstract suspend fun requestCreateOrderResult(payload: CreateOrderResultPayload, accessToken: String): Pair<List<OrderResult>?, BelteriaError?>

    abstract suspend fun requestPurchasedTickets(from: DateTime, to: DateTime, index: Int, maxNumber: Int, accessToken: String): Pair<List<OrderResult>?, BelteriaError?>

    abstract suspend fun createOrders(order: List<Order>, voucher: Voucher?, accessToken: String?): Pair<CreateOrderRequest.Response?, BelteriaError?>
    
    companion object
}
