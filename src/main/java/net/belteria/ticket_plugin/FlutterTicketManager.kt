/*
 * Bridges a ticketing engine to a Flutter front end. Calls from Dart, mostly carrying JSON
 * strings, are converted by JsonConverter into domain objects and forwarded to the TicketManager,
 * usually inside a coroutine launched on GlobalScope. Most results come back later through
 * listener callbacks that the ticketManager setter wires to this object's methods; each one
 * encodes its payload as a JSON string and pushes it through handleData to the event sink on the
 * UI thread. The favourites and external product list calls instead await a Pair of result and
 * error and answer their MethodChannel.Result on the main dispatcher. Requests do nothing while
 * ticketManager is null, and events are dropped while activity or eventSink is null.
 */
package net.belteria.ticket_plugin

import android.app.Activity

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.InternalSerializationApi

import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.Product
import net.belteria.ticketing.TicketManager
import net.belteria.ticketing.ValidationResult
import net.belteria.ticketing.data.shop.CreateOrderRequestResult
import net.belteria.ticketing.data.shop.ExternalMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.Voucher

@InternalSerializationApi
class FlutterTicketManager {

    /**
     * Receives every listener-driven result; while it is null, handleData discards the data
     * without any error.
     */
    var eventSink: EventChannel.EventSink? = null

    /**
     * Used only to get onto the UI thread in handleData, so with no activity, events are dropped
     * even if a sink exists.
     */
    var activity: Activity? = null

    /**
     * Assigning a manager registers this object's handlers on it, replacing any listeners it
     * already had. Assigning null stores null and registers nothing, and the previous manager
     * keeps these handlers.
     */
    var ticketManager: TicketManager? = null
        set(value) {
            // The field has to be stored first because the assignments below read it back through
            // the property.
            field = value
            ticketManager?.productDataFormValidationListener = this::validationFormResult
            ticketManager?.productValidationResultListener = this::validationResult
            ticketManager?.productValidationErrorListener = this::validationError
            ticketManager?.productListListener = this::onProductList
            ticketManager?.productListError = this::onProductListError
            ticketManager?.tripResultsProductListListener = this::onTripResultsProductList
            ticketManager?.tripResultsProductListError = this::onTripResultsProductListError
            ticketManager?.createOrderListener = this::orderResult
            ticketManager?.createOrderError = this::orderResultError
            ticketManager?.qrCodeListener = this::qrCode
            ticketManager?.qrCodeError = this::qrCodeError
            ticketManager?.uploadPermitListener = this::uploadPermitListener
            ticketManager?.voucherStatusListener = this::voucherStatusListener
            ticketManager?.voucherStatusError = this::voucherStatusError
            ticketManager?.myTicketsListener = this::onMyTickets
            ticketManager?.productFromCreditListener = this::productFromCreditListener
            ticketManager?.saveExternalProductListener = this::saveExternalProductListener
            ticketManager?.getExternalProductsListener = this::getExternalProductsListener
            ticketManager?.deleteExternalProductListener = this::deleteExternalProductListener
        }

    /**
     * Runs on the calling thread, unlike most requests here. Both date strings are converted
     * before the call, and index and maxNumber are passed through unchanged.
     */
    fun getPurchasedTickets(fromDateString: String, toDateString: String, index: Int, maxNumber: Int) {
        ticketManager?.getPurchasedTickets(
                JsonConverter.convertDateTimeStringToBelteriaDateTime(fromDateString),
                JsonConverter.convertDateTimeStringToBelteriaDateTime(toDateString), index, maxNumber)
    }

    /**
     * Product and error are both nullable, and one handler sends whichever combination arrives, so
     * a success and a failure share a single event.
     */
    fun validationFormResult(product: Product?, belteriaError: BelteriaError?) {
        handleData(JsonConverter.convertValidateProductFormResult(product, belteriaError))
    }

    fun productFromCreditListener(product: Product?, belteriaError: BelteriaError?) {
        handleData(JsonConverter.convertProductFromCreditResult(product, belteriaError))
    }

    fun onProductList(productList: List<Product>) {
        handleData(JsonConverter.convertProductListToJson(productList))
    }

    /**
     * Differs from onProductList only by the true flag passed to the converter.
     */
    fun onTripResultsProductList(productList: List<Product>) {
        handleData(JsonConverter.convertProductListToJson(productList, true))
    }

    fun validationResult(validationResult: ValidationResult) {
        handleData(JsonConverter.convertValidationResultToJson(validationResult))
    }

    fun orderResult(response: CreateOrderRequestResult) {
        handleData(JsonConverter.convertCreateOrderRequestResult(response))
    }

    /**
     * Each error handler tags its JSON with its own type string, such as ORDER_RESULT_ERROR.
     * Because all events share one sink, that tag is the only thing that separates one error event
     * from another.
     */
    fun orderResultError(ticketingError: BelteriaError) {
        handleData(JsonConverter.convertTicketingErrorToJson(ticketingError, "ORDER_RESULT_ERROR"))
    }

    /**
     * The raw barcode string is wrapped in a package tagged TICKET_BARCODE_RESULT rather than
     * converted from an object.
     */
    fun qrCode(barcodeString: String) {
        handleData(JsonConverter.createJsonPackage("TICKET_BARCODE_RESULT", barcodeString))
    }

    fun onTripResultsProductListError(belteriaError: BelteriaError) {
        handleData(JsonConverter.convertTicketingErrorToJson(belteriaError, "TRIP_RESULTS_PRODUCT_LIST_ERROR"))
    }

    /**
     * Private handlers still work as listeners because the bound references are created inside the
     * class, in the ticketManager setter.
     */
    private fun onProductListError(belteriaError: BelteriaError) {
        handleData(JsonConverter.convertTicketingErrorToJson(belteriaError, "PRODUCT_LIST_ERROR"))
    }

    fun validationError(ticketingError: BelteriaError) {
        handleData(JsonConverter.convertTicketingErrorToJson(ticketingError, "VALIDATION_ERROR"))
    }

    fun qrCodeError(ticketingError: BelteriaError) {
        handleData(JsonConverter.convertTicketingErrorToJson(ticketingError, "TICKET_BARCODE_ERROR"))
    }

    fun uploadPermitListener(uploadIds: List<Long>) {
        handleData(JsonConverter.convertUploadPermitResultList(uploadIds))
    }

    fun voucherStatusListener(voucher: Voucher?) {
        handleData(JsonConverter.convertVoucher(voucher))
    }

    fun voucherStatusError(voucherError: BelteriaError) {
        handleData(JsonConverter.convertTicketingErrorToJson(voucherError, "VOUCHER_STATUS_ERROR"))
    }

    fun onMyTickets(list: List<MyTicket>, belteriaError: BelteriaError?) {
        handleData(JsonConverter.convertMyTicketResult(list, belteriaError))
    }

    private fun deleteExternalProductListener(response: String?, belteriaError: BelteriaError?) {
        handleData(JsonConverter.convertDeleteExternalProductResult(response, belteriaError))
    }

    private fun getExternalProductsListener(list: List<ExternalMyTicket>?, belteriaError: BelteriaError?) {
        handleData(JsonConverter.convertGetExternalProductsResult(list, belteriaError))
    }

    private fun saveExternalProductListener(externalMyTicket: ExternalMyTicket?, belteriaError: BelteriaError?) {
        handleData(JsonConverter.convertSaveExternalProductResult(externalMyTicket, belteriaError))
    }

    /**
     * The product JSON is parsed inside the coroutine, so a malformed string fails there and not
     * in the caller.
     */
    fun saveExternalProduct(productJsonString: String, userId: Long) {
        GlobalScope.launch { ticketManager?.saveExternalProduct(JsonConverter.convertJsonToProduct(productJsonString), userId) }
    }

    fun getSavedExternalProducts() {
        GlobalScope.launch { ticketManager?.getExternalProducts() }
    }

    fun deleteSavedExternalProduct(externalMyTicketId: String) {
        GlobalScope.launch { ticketManager?.deleteExternalProduct(externalMyTicketId) }
    }

    fun validateProduct(productJsonString: String, isDirectPurchase: Boolean) {
        GlobalScope.launch { ticketManager?.validateProduct(JsonConverter.convertJsonToProduct(productJsonString), isDirectPurchase) }
    }

    fun purchaseShoppingCart() {
        GlobalScope.launch { ticketManager?.purchaseShoppingCart() }
    }

    /**
     * Cart edits run synchronously on the calling thread, so a later getShoppingCart call reflects
     * them.
     */
    fun addToShoppingCart(productJsonString: String) {
        ticketManager?.addProductToShoppingCart(JsonConverter.convertJsonToProduct(productJsonString))
    }

    fun clearShoppingCart() {
        ticketManager?.clearShoppingCart()
    }

    /**
     * Removes only the voucher and leaves the cart items in place.
     */
    fun clearVoucher() {
        ticketManager?.shoppingCart?.voucher = null
    }

    fun removeItemFromShoppingCart(shoppingCartItemJsonString: String) {
        ticketManager?.removeItemFromShoppingCart(JsonConverter.convertJsonToShoppingCartItem(shoppingCartItemJsonString))
    }

    /**
     * Precondition: a manager with a cart must be set. Otherwise the !! below throws
     * NullPointerException back to the caller.
     */
    fun getShoppingCart(): String {
        val shoppingCart = ticketManager?.shoppingCart
        return JsonConverter.convertShoppingCart(shoppingCart!!)
    }

    fun getDirectProducts(updateProductList: Boolean) {
        GlobalScope.launch { ticketManager?.getProductList(updateProductList) }
    }

    /**
     * Answers the call through result, not the event sink. With no manager, productList is null
     * and both halves of the pair reach the converter as null.
     */
    fun getExternalProductList(updateProductList: Boolean, result: MethodChannel.Result) {
        GlobalScope.launch {
            val productList = ticketManager?.getExternalProductList(updateProductList)

            withContext(Dispatchers.Main) {
                // The package carries a null type, unlike the event packages, and the converted
                // combo is embedded by calling toString on it.
                result.success(JsonConverter.createJsonPackage(null, JsonConverter.convertProductListErrorCombo(productList?.first, productList?.second).toString()))
            }
        }
    }

    fun getTripResultsProducts(updateProductList: Boolean) {
        GlobalScope.launch { ticketManager?.getTripResultsProductList(updateProductList) }
    }

    /**
     * A synchronous check that answers false when no manager is set, rather than failing.
     */
    fun isFromTripResultPurchasable(productForm: String): Boolean {
        return ticketManager?.isFromTripResultPurchasable(JsonConverter.convertJsonToProductDataForm(productForm)) ?: false
    }

    fun isDirectlyPurchasable(productForm: String): Boolean {
        return ticketManager?.isDirectlyPurchasable(JsonConverter.convertJsonToProductDataForm(productForm)) ?: false
    }

    fun validateProductDataForm(productForm: String) {
        GlobalScope.launch { ticketManager?.validateProductDataForm(JsonConverter.convertJsonToProductDataForm(productForm)) }
    }

    fun getProductFromCredit(creditMyTicket: String) {
        GlobalScope.launch { ticketManager?.getProductFromCredit(JsonConverter.convertJsonToCreditMyTicket(creditMyTicket)) }
    }

    /**
     * The single exit for every listener callback. Posting to the UI thread lets callbacks fire
     * from any worker thread while the sink is only used on the main thread, as Flutter platform
     * channels expect.
     */
    fun handleData(data: String) {
        activity?.runOnUiThread {
            eventSink?.success(data)
        }
    }

    /**
     * The barcode result or error returns later through qrCode or qrCodeError.
     */
    fun requestBarcode(id: Long) {
        GlobalScope.launch { ticketManager?.getTicketBarcode(id) }
    }

    /**
     * Uploaded ids return through uploadPermitListener as a list of Long values.
     */
    fun uploadPermit(imageByteArray: ByteArray) {
        GlobalScope.launch { ticketManager?.uploadPermit(imageByteArray) }
    }

    fun validateVoucherCode(voucherCode: String) {
        GlobalScope.launch { ticketManager?.validateVoucher(voucherCode) }
    }

    /**
     * Login and logout run synchronously, and the token and its lifetime are passed on unchanged.
     */
    fun login(accessToken: String, expiresIn: Long) {
        ticketManager?.login(accessToken, expiresIn)
    }

    fun logout() {
        ticketManager?.logout()
    }

    fun addFavouriteProduct(productJsonString: String, userId: Long, result: MethodChannel.Result) {
        GlobalScope.launch {
            val pair = ticketManager?.addFavouriteProduct(JsonConverter.convertJsonToProduct(productJsonString), userId)
            // The MethodChannel result is answered on the main thread, with or without an
            // activity, as in getExternalProductList.
            withContext(Dispatchers.Main) {
                result.success(JsonConverter.createJsonPackage(null, JsonConverter.convertProductErrorCombo(pair?.first, pair?.second).toString()))
            }
        }
    }

    /**
     * Follows the same pattern as addFavouriteProduct: the engine's Pair of result and error is
     * packaged and returned to the waiting call.
     */
    fun deleteFavouriteProduct(productJsonString: String, result: MethodChannel.Result) {
        GlobalScope.launch {
            val pair = ticketManager?.deleteFavouriteProduct(JsonConverter.convertJsonToProduct(productJsonString))
            withContext(Dispatchers.Main) {
                result.success(JsonConverter.createJsonPackage(null, JsonConverter.convertProductErrorCombo(pair?.first, pair?.second).toString()))
            }
        }
    }

    /**
     * Uses the list variant of the converter because the manager returns a list of favourites
     * here, not a single product.
     */
    fun getFavouriteProducts(result: MethodChannel.Result) {
        GlobalScope.launch {
            val pair = ticketManager?.getFavouriteProducts()
            withContext(Dispatchers.Main) {
                result.success(JsonConverter.createJsonPackage(null, JsonConverter.convertProductListErrorCombo(pair?.first, pair?.second).toString()))
            }
        }
    }
}
