/*
 * Runs the manager from TicketManagerFactory against a BackendStandIn server on 127.0.0.1. The
 * companion object starts that server once for the class and stops it after the last test. Manager
 * calls report through listener properties, so await sets a listener, starts the call and blocks
 * on a CompletableFuture; await2 does the same for two-argument listeners. Each test logs in as a
 * new random user, so data the server stores under the token's user is separate per test. The
 * device ticket store is shared, so tests inspect it through fresh MyTicketOfflineProviderImpl
 * instances.
 */
package net.belteria.ticketing

import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import net.belteria.common.error.BelteriaError
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.DefaultProductDataForm
import net.belteria.ticketing.data.TicketStop
import net.belteria.ticketing.data.shop.CreateOrderRequestResult
import net.belteria.ticketing.data.shop.CreateOrderResultPayload
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.error.ProductDataFormErrorCodes
import net.belteria.ticketing.extension.searchForProductOption
import net.belteria.ticketing.http.efa.EfaBackend
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.shop.ShopBackend
import net.belteria.ticketing.provider.offline.BarcodeOfflineProviderImpl
import net.belteria.ticketing.provider.offline.MyTicketOfflineProviderImpl
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.backend.BackendStandIn

/**
 * The ticket manager, made by TicketManagerFactory, against the backend stand-in: the calls the channel
 * does not use, the branches that TicketPluginTest does not reach, and the error paths.
 */
class TicketManagerJobsTest {
    companion object {
        /**
         * Started at class load, so every test and every manager built by manager() share this one
         * server and its port.
         */
        private val standIn = BackendStandIn().apply { start() }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()

        fun manager(baseUrl: String = standIn.baseUrl, port: Int = standIn.port, directList: String = "direct.json") =
            TicketManagerFactory.create("vrr", PersonalizationBackend("p", "$baseUrl/Personalization"), ShopBackend("s", baseUrl),
                EfaBackend("efa", "http", "127.0.0.1", "/efa", port), "$baseUrl/products/$directList", "$baseUrl/products/trip-results.json")
    }

    /**
     * JUnit 4 builds a new instance per test method, so each test gets its own manager and user.
     */
    private val manager = manager().apply { login("user-" + UUID.randomUUID(), 3600) }

    /**
     * If the listener never fires, get throws a TimeoutException after 20 seconds and fails the
     * test instead of hanging it.
     */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T =
        CompletableFuture<T>().also { future -> start { future.complete(it) } }.get(20, TimeUnit.SECONDS)

    /**
     * Packs both listener arguments into a Pair so the single-value await can be reused.
     */
    private fun <A, B> await2(start: ((A, B) -> Unit) -> Unit): Pair<A, B> = await { done -> start { a, b -> done(a to b) } }

    private fun products() = await<List<Product>> { manager.productListListener = it; manager.getProductList(true) }

    /**
     * Both listeners complete the same future, so the result is either a ValidationResult or a
     * BelteriaError, and callers cast it.
     */
    private fun validate(product: Product, isDirectPurchase: Boolean) = await<Any> {
        manager.productValidationResultListener = it
        manager.productValidationErrorListener = it
        manager.validateProduct(product, isDirectPurchase)
    }

    /** The direct product with a start stop and today chosen, validated at the EFA service. */
    private fun validated(efaId: String): Product {
        val product = products().first { it.efaId == efaId }
        product.searchForProductOption<StartStopProductOption>("StartStop")?.actualData = TicketStop("100", "Wuppertal Hbf", "Wuppertal")
        product.searchForProductOption<DateTimeProductOption>("DateTime")!!.actualData = DateTime()
        return (validate(product, true) as ValidationResult).also { assertTrue(it.isPurchasable) }.product
    }

    private fun buy(product: Product): CreateOrderRequestResult {
        // The manager keeps its cart between calls, so clearing it first makes each purchase hold
        // only this product.
        manager.clearShoppingCart()
        manager.addProductToShoppingCart(product)
        return await { manager.createOrderListener = it; manager.purchaseShoppingCart() }
    }

    @Test
    fun loginStoresTheTokenAndLogoutClearsItWithTheStoredTickets() {
        assertTrue(manager.isLoggedIn())
        // The purchase fills the device ticket store; logout must empty it again.
        buy(validated("1002"))
        assertTrue(MyTicketOfflineProviderImpl(BarcodeOfflineProviderImpl()).myTicketsList.isNotEmpty())
        manager.logout()
        assertFalse(manager.isLoggedIn())
        assertTrue(MyTicketOfflineProviderImpl(BarcodeOfflineProviderImpl()).myTicketsList.isEmpty())
    }

    @Test
    fun validateProductTakesTheDetailsFromTheEfaService() {
        val product = validated("1002")
        // 89.0, MONTH and 110 are filled in by the validation answer for product 1002, not taken
        // from the product list.
        assertEquals(89.0, product.activeChildProduct?.price?.total)
        assertEquals("MONTH", product.mainTicketDetail?.timeValidity)
        assertEquals("110", product.activeChildProduct?.areaNumber)
    }

    @Test
    fun voucherIsCheckedAtTheShop() {
        // The first voucher comes back unredeemed and stays in the cart. The redeemed one is
        // refused and leaves the cart with no voucher.
        val open = await<Voucher?> { manager.voucherStatusListener = it; manager.validateVoucher("WTB-OPEN-10") }
        assertEquals("WTB-OPEN-10", manager.shoppingCart.voucher?.voucherNumber)
        assertFalse(open!!.redeemed)
        val redeemed = await<Voucher?> { manager.voucherStatusListener = it; manager.validateVoucher("WTB-USED-05") }
        assertTrue(redeemed!!.redeemed)
        assertNull(manager.shoppingCart.voucher)
    }

    @Test
    fun barcodeComesFromTheDeviceFirstThenFromTheShop() {
        val ticket = buy(validated("1002")).myTickets.single()
        val id = ticket.orderTicketId.toLong()
        // This first lookup finds the barcode the purchase stored on the device.
        assertEquals(ticket.barcode, await<String> { manager.qrCodeListener = it; manager.getTicketBarcode(id) })
        MyTicketOfflineProviderImpl(BarcodeOfflineProviderImpl()).clearTickets()
        // With the device store cleared, a new manager that fails the test on any barcode error
        // must get the same barcode from the shop.
        val fresh = manager().apply { qrCodeError = { throw AssertionError(it.toJson()) } }
        assertEquals(ticket.barcode, await<String> { fresh.qrCodeListener = it; fresh.getTicketBarcode(id) })
    }

    @Test
    fun createOrderResultPayloadGivesTheOrdersTickets() {
        val ticket = buy(validated("1002")).myTickets.single()
        val (tickets, error) = await2<List<MyTicket>, BelteriaError?> {
            manager.createOrderResultListener = it
            // isCanceled is passed as the string "false", and ticketOrderIds holds the bought
            // ticket's order id.
            manager.sendCreateOrderResultPayload(CreateOrderResultPayload(isCanceled = "false", ticketOrderIds = ticket.orderId))
        }
        assertNull(error)
        assertEquals(listOf(ticket.orderTicketId), tickets.map { it.orderTicketId })
    }

    @Test
    fun boughtTicketGivesAProductToBuyAgain() {
        val ticket = buy(validated("1002")).myTickets.single()
        val (product, error) = await2<Product?, BelteriaError?> { manager.productFromMyTicket = it; manager.getProductFromMyTicket(ticket) }
        assertNull(error)
        assertEquals("1002", product!!.efaId)
        // The RelationIdValue option offers the bought ticket's area 110 as its single choice.
        assertEquals("110", product.searchForProductOption<RelationIdValueProductionOption>("RelationIdValue")?.availableDataList?.single()?.id)
    }

    @Test
    fun withoutLoginTheUsersDataIsRefused() = runBlocking {
        // After logout, the suspend call returns its error in the pair's second place. The
        // listener call gets an empty list with the error, not null.
        manager.logout()
        assertEquals(CommonErrorCodes.Unauthorized.code, manager.getFavouriteProducts().second?.code)
        val (tickets, error) = await2<List<MyTicket>, BelteriaError?> {
            manager.createOrderResultListener = it
            manager.sendCreateOrderResultPayload(CreateOrderResultPayload(ticketOrderIds = "1"))
        }
        assertEquals(emptyList<MyTicket>() to CommonErrorCodes.Unauthorized.code, tickets to error?.code)
    }

    @Test
    fun unknownTariffIsAnError() {
        // An unknown tariff fails the local form check with NotValidTariff, but product validation
        // yields a 404 from the server.
        val (_, formError) = await2<Product?, BelteriaError?> { manager.productDataFormValidationListener = it; manager.validateProductDataForm(DefaultProductDataForm(efaId = "3001-1", tariff = "XYZ")) }
        assertEquals(ProductDataFormErrorCodes.NotValidTariff.code, formError?.code)
        val error = validate(products().first().copy(tariff = "XYZ"), true) as BelteriaError
        assertEquals(404, error.code)
    }

    @Test
    fun unknownVoucherIsAnError() {
        assertEquals(404, await<BelteriaError> { manager.voucherStatusError = it; manager.validateVoucher("NO-SUCH-VOUCHER") }.code)
    }

    @Test
    fun serverErrorsReachTheListeners() {
        // A missing product file gives the server's 404. A server stopped after the manager was
        // built gives NoInternetConnection, because no answer comes back.
        val missingList = manager(directList = "none.json")
        assertEquals(404, await<BelteriaError> { missingList.productListError = it; missingList.getProductList(true) }.code)
        val gone = BackendStandIn().apply { start() }
        val offline = manager(gone.baseUrl, gone.port).also { gone.stop() }
        assertEquals(CommonErrorCodes.NoInternetConnection.code, await<BelteriaError> { offline.productListError = it; offline.getProductList(true) }.code)
    }
}
