/*
 * Contract for the ticketing client: product lists, favourites, shopping cart, login, validation,
 * purchase, vouchers, barcodes, external products and purchased tickets. Most operations return
 * Unit and report their outcome through the nullable listener and error properties declared beside
 * them. The suspend functions instead return a Pair of an optional result and an optional
 * BelteriaError. The cart helpers are default implementations that all act on the shoppingCart
 * property, so an implementer only has to supply that cart.
 */
package net.belteria.ticketing

import net.belteria.common.error.BelteriaError
import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.ProductDataForm
import net.belteria.ticketing.data.shop.CreateOrderRequestResult
import net.belteria.ticketing.data.shop.CreateOrderResultPayload
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.ExternalMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.ShoppingCart
import net.belteria.ticketing.data.shop.ShoppingCartItem
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.http.efa.EfaBackend
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.shop.ShopBackend

interface TicketManager {

    /**
     * A null listener means the event has no receiver; the same holds for every nullable callback
     * property here.
     */
    var createOrderListener: ((CreateOrderRequestResult) -> Unit)?

    var createOrderResultListener: ((List<MyTicket>, BelteriaError?) -> Unit)?

    var shopBackend: ShopBackend?

    var efaBackend: EfaBackend?

    var personalizationBackend: PersonalizationBackend?

    fun getProductList(updateProductList: Boolean = true)

    /**
     * Mirrors getProductList, but its results go to tripResultsProductListListener and
     * tripResultsProductListError.
     */
    fun getTripResultsProductList(updateProductList: Boolean = true)

    var productListListener: ((List<Product>) -> Unit)?

    var tripResultsProductListListener: ((List<Product>) -> Unit)?

    var productListError: ((BelteriaError) -> Unit)?

    var tripResultsProductListError: ((BelteriaError) -> Unit)?

    suspend fun getFavouriteProducts(): Pair<List<Product>?, BelteriaError?>

    /**
     * Unlike getProductList, the result comes back directly as a Pair rather than through a
     * listener.
     */
    suspend fun getExternalProductList(updateProductList: Boolean = true): Pair<List<Product>?, BelteriaError?>

    suspend fun deleteFavouriteProduct(product: Product): Pair<Product?, BelteriaError?>

    suspend fun addFavouriteProduct(product: Product, userId: Long): Pair<Product?, BelteriaError?>

    @Deprecated("Use getProductList method")
    fun updateProductList()

    @Deprecated("Use getTripResultsProductList method")
    fun updateTripResultsProductList()

    /**
     * Each call wraps the product in a new ShoppingCartItem stamped with the current time in
     * seconds since 1970, so adding the same product twice yields two items with their own
     * timestamps.
     */
    fun addProductToShoppingCart(product: Product) {
        val dateTime = DateTime()
        val shoppingCartItem = ShoppingCartItem(dateTime.secondsSince1970, product)
        shoppingCart.addToShoppingCart(shoppingCartItem)
    }

    fun removeItemFromShoppingCart(item: ShoppingCartItem) {
        shoppingCart.removeItem(item)
    }

    /**
     * The voucher is cleared explicitly after the items, so an emptied cart never keeps a voucher
     * from the previous order.
     */
    fun clearShoppingCart() {
        shoppingCart.clearShoppingCart()
        shoppingCart.voucher = null
    }

    /**
     * Removes only the voucher; the cart items stay untouched.
     */
    fun clearVoucher() {
        shoppingCart.voucher = null
    }

    fun login(token: String, expiresIn: Long)

    fun logout()

    fun isLoggedIn(): Boolean

    var productValidationResultListener: ((ValidationResult) -> Unit)?

    var productValidationErrorListener: ((BelteriaError) -> Unit)?

    var productDataFormValidationListener: ((product: Product?, error: BelteriaError?) -> Unit)?

    fun validateProduct(product: Product, isDirectPurchase: Boolean)

    fun validateProductDataForm(productDataForm: ProductDataForm)

    /**
     * Takes no arguments; it works on the current shoppingCart contents.
     */
    fun purchaseShoppingCart()

    var qrCodeListener: ((String) -> Unit)?

    var qrCodeError: ((BelteriaError) -> Unit)?

    var voucherStatusListener: ((Voucher?) -> Unit)?

    var voucherStatusError: ((BelteriaError) -> Unit)?

    fun validateVoucher(voucherCode: String)

    fun getTicketBarcode(id: Long)

    fun sendCreateOrderResultPayload(payload: CreateOrderResultPayload)

    /**
     * Unlike most members here, this check and isFromTripResultPurchasable answer synchronously
     * with a Boolean.
     */
    fun isDirectlyPurchasable(productDataForm: ProductDataForm): Boolean

    fun isFromTripResultPurchasable(productDataForm: ProductDataForm): Boolean

    /**
     * The outcome is delivered to productFromCreditListener as a nullable product and error pair.
     */
    fun getProductFromCredit(creditTicket: CreditMyTicket)

    var productFromCreditListener: ((Product?, BelteriaError?) -> Unit)?

    fun getProductFromMyTicket(ticket: MyTicket)

    var productFromMyTicket: ((Product?, BelteriaError?) -> Unit)?

    var uploadPermitListener: ((List<Long>) -> Unit)?

    fun uploadPermit(imageByteArray: ByteArray)

    /**
     * Results arrive through getExternalProductsListener, where the list or the error may be null.
     */
    fun getExternalProducts()

    var getExternalProductsListener: ((List<ExternalMyTicket>?, BelteriaError?) -> Unit)?

    fun saveExternalProduct(product: Product, userId: Long)

    var saveExternalProductListener: ((ExternalMyTicket?, BelteriaError?) -> Unit)?

    fun deleteExternalProduct(externalMyTicketId: String)

    /**
     * Receives the deleted id as a String, or null together with an error.
     */
    var deleteExternalProductListener: ((String?, BelteriaError?) -> Unit)?

    fun getPurchasedTickets(
        from: DateTime,
        to: DateTime,
        index: Int,
        maxNumber: Int
    )

    /**
     * Read-only reference that backs every default cart method above.
     */
    val shoppingCart: ShoppingCart

    var purchasedTicketsListener: ((List<OrderResult>) -> Unit)?

    var purchasedTicketsError: ((error: BelteriaError) -> Unit)?

    var myTicketsListener: ((List<MyTicket>, BelteriaError?) -> Unit)?

    var createOrderError: ((BelteriaError) -> Unit)?

}
