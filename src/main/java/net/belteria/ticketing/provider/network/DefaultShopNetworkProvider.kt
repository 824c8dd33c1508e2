/*
 * Each override builds one shop request, sends it to the shop's base URL and passes the data it
 * picks out, together with the request's error, to answer, which forms the returned pair. Only
 * checkVoucherStatus sends no access token.
 */
package net.belteria.ticketing.provider.network

import net.belteria.common.error.BelteriaError
import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.shop.CreateOrderResultPayload
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.http.shop.CreateOrderRequest
import net.belteria.ticketing.http.shop.CreateOrderResultRequest
import net.belteria.ticketing.http.shop.ListOrdersRequest
import net.belteria.ticketing.http.shop.ShopBackend
import net.belteria.ticketing.http.shop.TicketBarcodeRequest
import net.belteria.ticketing.http.shop.VoucherStatusRequest

/**
 * Calls the shop at [shopBackend]'s URL; a failed call comes back as the error of the pair.
 */
class DefaultShopNetworkProvider(private val shopBackend: ShopBackend) : ShopNetworkProvider() {

    override suspend fun requestQRCode(id: Long, accessToken: String): Pair<String, BelteriaError?> {
        val (data, error) = TicketBarcodeRequest(id).send(shopBackend.url, accessToken)
        // ifEmpty maps an empty code to null, so answer sees an empty code and a missing one
        // alike.
        val (qrCode, qrCodeError) = answer(data?.qrCode?.ifEmpty { null }, error)
        // The string half is never null: with no code it is the empty string.
        return Pair(qrCode ?: "", qrCodeError)
    }

    override suspend fun checkVoucherStatus(voucherCode: String): Pair<Voucher?, BelteriaError?> {
        val (data, error) = VoucherStatusRequest(voucherCode).send(shopBackend.url)
        return answer(data, error)
    }

    override suspend fun requestCreateOrderResult(payload: CreateOrderResultPayload, accessToken: String): Pair<List<OrderResult>?, BelteriaError?> {
        val (data, error) = CreateOrderResultRequest(payload).send(shopBackend.url, accessToken)
        return answer(data?.orders, error)
    }

    override suspend fun requestPurchasedTickets(from: DateTime, to: DateTime, index: Int, maxNumber: Int, accessToken: String): Pair<List<OrderResult>?, BelteriaError?> {
        // from, to, index and maxNumber go into the payload unchanged; its last field is always 0
        // here.
        val (data, error) = ListOrdersRequest(ListOrdersRequest.Payload(from, to, index, maxNumber, 0)).send(shopBackend.url, accessToken)
        return answer(data?.listOrdersResults, error)
    }

    override suspend fun createOrders(order: List<Order>, voucher: Voucher?, accessToken: String?): Pair<CreateOrderRequest.Response?, BelteriaError?> {
        // Without a voucher the payload carries an empty voucher code, not null.
        val (data, error) = CreateOrderRequest(CreateOrderRequest.Payload(orders = order, voucherCode = voucher?.voucherNumber ?: "")).send(shopBackend.url, accessToken)
        return answer(data, error)
    }
}
