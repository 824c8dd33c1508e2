/*
 * Drives TicketPlugin through PluginHost by channel method name with map arguments, and reads both
 * the direct reply and the JSON events the plugin emits. One BackendStandIn serves the EFA,
 * personalization, shop and product list URLs for all tests and stops after the class. Each test
 * but the last starts with init, which logs in with a fresh random token unless told not to. The
 * tests walk product lists, validation, cart, voucher, purchase, tickets, barcodes, favourites,
 * credit, permits and external products. The last test covers behaviour before init, across
 * activity changes and on bad input.
 */
package net.belteria.ticket_plugin

import android.app.Activity
import example.PluginHost
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import java.util.UUID
import kotlinx.serialization.InternalSerializationApi
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

/**
 * Each channel method group through TicketPlugin in the stand-in engine, as the Dart side calls it,
 * against the backend stand-in.
 */
@OptIn(InternalSerializationApi::class)
@RunWith(RobolectricTestRunner::class)
class TicketPluginTest {
    companion object {
        /**
         * Held in the companion so one server serves every test; it starts when the class is
         * initialized and is stopped once after the last test.
         */
        private val standIn = BackendStandIn().apply { start() }

        @AfterClass @JvmStatic
        fun stopStandIn() = standIn.stop()
    }

    private val host = PluginHost()

    /** The reply, and the data of the first event of type [event] that the call brings. */
    private fun call(method: String, arguments: Map<String, Any?>? = null, event: String? = null): Pair<Any?, String?> {
        // Events already recorded are skipped, so only those that follow this call count.
        val seen = host.events.size
        fun found() = host.events.drop(seen).map(::JSONObject).firstOrNull { it.getString("type") == event }
        // The lambda given to host.call is true when no event is wanted, or once one of the wanted
        // type is among the new events.
        val reply = host.call(method, arguments) { event == null || found() != null }
        // found runs again after the reply. With event null nothing matches, because getString
        // never returns null, so the second value is null.
        return reply to found()?.getString("data")
    }

    /**
     * Replies are JSON text whose data field is itself JSON text, hence the double parse.
     */
    private fun data(reply: Any?) = JSONObject(JSONObject(reply as String).getString("data"))

    private fun init(login: Boolean = true) {
        val url = standIn.baseUrl
        // All backends point at the same server; the EFA backend is given as protocol, host, path
        // and port, the others as URLs.
        call("init", mapOf("efaBackend" to """{"key": "e", "protocol": "http", "host": "127.0.0.1", "path": "/efa", "port": ${standIn.port}}""",
            "personalizationBackend" to """{"key": "p", "url": "$url/Personalization"}""", "shopBackend" to """{"key": "s", "url": "$url"}""",
            "directProductListUrl" to "$url/products/direct.json", "fromTripProductListUrl" to "$url/products/trip-results.json", "customerKey" to "vrr"))
        // A random token makes each login a user that no earlier test has used.
        if (login) call("login", mapOf("token" to "user-${UUID.randomUUID()}", "validToInSecondsSinceNow" to "3600"))
    }

    /**
     * Trip-result product form for efaId 3001-1; its price 2.9 is what the purchased ticket is
     * later expected to cost.
     */
    private val form = """{"efaId": "3001-1", "tariff": "WTB", "priceLevel": "A", "areaNumber": "110", "price": 2.9,
        "validFrom": "2030-01-01T10:00:00Z", "originStop": {"id": "100", "name": "Wuppertal Hbf", "placeName": "Wuppertal"}}"""

    /** The trip-result product made from [form] and validated: its JSON text. */
    private fun validatedProduct(): String {
        // The trip-result list event is awaited before the form is validated.
        call("tripResultsProducts", mapOf("updateProductList" to true), "TRIP_RESULTS_PRODUCT_LIST")
        // Validating the form yields a product under PRODUCT in the event data, which is then
        // validated as a non-direct purchase.
        val product = JSONObject(call("validateProductDataForm", mapOf("productDataForm" to form), "VALIDATE_PRODUCT_FROM_TRIP_RESULT").second!!).getString("PRODUCT")
        val result = JSONObject(call("validateProduct", mapOf("product" to product, "isDirectPurchase" to false), "VALIDATION_RESULT").second!!)
        assertTrue(result.getBoolean("isPurchasable"))
        // The validated product, not the one built from the form, is what goes into the cart.
        return result.getJSONObject("product").toString()
    }

    private fun cartItems() = data(call("getShoppingCart").first).getJSONArray("shoppingCartItems")

    /**
     * The efaId of every product in a JSON array, in order.
     */
    private fun efaIds(products: String) = JSONArray(products).let { list -> (0 until list.length()).map { list.getJSONObject(it).getString("efaId") } }

    @Test
    fun productListsAndPurchasability() {
        // Logged out: product lists and purchasability checks need no user here.
        init(login = false)
        val direct = call("directProducts", mapOf("updateProductList" to true), "PRODUCT_LIST").second!!
        assertEquals(listOf("1001", "1002", "1003"), efaIds(direct))
        // 1001's origin stop has no hidden flag, so the product asks for it.
        assertTrue(JSONArray(direct).getJSONObject(0).toString().contains("\"optionKey\":\"StartStop\""))
        assertEquals(listOf("3001", "3002"), efaIds(call("tripResultsProducts", mapOf("updateProductList" to true), "TRIP_RESULTS_PRODUCT_LIST").second!!))
        val external = JSONArray(data(call("externalProductList", mapOf("updateExternalProductList" to false)).first).getString("PRODUCT_LIST"))
        // Of the three external products, only the first can be bought externally.
        assertEquals(listOf(true, false, false), (0 until external.length()).map { external.getJSONObject(it).getBoolean("canBePurchasedExternally") })
        // isDirectlyPurchasable replies with a Boolean directly, with no event.
        assertEquals(true, call("isDirectlyPurchasable", mapOf("productDataForm" to """{"efaId": "1002", "tariff": "WTB"}""")).first)
        assertEquals(true, call("isFromTripResultPurchasable", mapOf("productDataForm" to form)).first)
    }

    @Test
    fun validatedTripProductInTheCart() {
        init()
        val product = validatedProduct()
        assertTrue(product.contains("\"efaId\":\"3001-1\""))
        // The same product twice gives two cart items, so removing one leaves one.
        repeat(2) { call("addToShoppingCart", mapOf("product" to product)) }
        call("removeItemFromShoppingCart", mapOf("shoppingCartItem" to cartItems().getJSONObject(0).toString()))
        assertEquals(1, cartItems().length())
        call("clearShoppingCart")
        assertEquals(0, cartItems().length())

        // Field text with a quote, a backslash and a line break reaches the cart as it is.
        val name = "Trip \"single\" \\ ticket\n"
        // The name is put through JSONObject, so it is escaped into valid JSON before being sent.
        call("addToShoppingCart", mapOf("product" to JSONObject(product).put("name", name).toString()))
        assertEquals(name, cartItems().getJSONObject(0).getJSONObject("product").getString("name"))
    }

    @Test
    fun voucherPurchaseTicketsAndBarcodeUntilLogout() {
        init()
        call("addToShoppingCart", mapOf("product" to validatedProduct()))
        // The voucher result echoes the code as VoucherNumber and reports it as not redeemed.
        val voucher = JSONObject(call("validateVoucherCode", mapOf("voucherCode" to "WTB-OPEN-10"), "VOUCHER_STATUS_RESULT").second!!)
        assertEquals("WTB-OPEN-10" to false, voucher.getString("VoucherNumber") to voucher.getBoolean("Redeemed"))
        call("clearVoucher")
        // After clearVoucher the cart's voucher field is JSON null.
        assertTrue(data(call("getShoppingCart").first).isNull("voucher"))

        // The order result nests tickets as an array of arrays; the ticket object is at index 1 of
        // the first entry.
        val ticket = JSONObject(call("purchaseShoppingCart", event = "CREATE_ORDER_REQUEST_RESULT").second!!).getJSONArray("myTickets").getJSONArray(0).getJSONObject(1)
        assertEquals(2.9, ticket.getDouble("price"), 0.0)
        // A wide date range with index 0 and maxNumber 10, so the new ticket falls within the
        // first page.
        val tickets = JSONObject(call("getPurchasedTickets", mapOf("fromDate" to "2024-01-01T00:00", "toDate" to "2099-12-31T00:00", "index" to 0, "maxNumber" to 10),
            "MY_TICKETS_RESULT").second!!).getString("MY_TICKETS")
        assertTrue(tickets.contains("\"orderTicketId\":\"${ticket.getString("orderTicketId")}\""))
        // Flutter's codec hands a small id over as Int.
        val id = mapOf("id" to ticket.getString("orderTicketId").toInt())
        // The barcode fetched by id matches the one in the order result.
        assertEquals(ticket.getString("barcode"), call("requestTicketBarcode", id, "TICKET_BARCODE_RESULT").second)

        // After logout the stored barcode is gone, so another user asks the shop, which refuses.
        call("logout")
        call("login", mapOf("token" to "another-user", "validToInSecondsSinceNow" to "3600"))
        // The error event data is an array whose second element holds the status code.
        assertEquals(404, JSONArray(call("requestTicketBarcode", id, "TICKET_BARCODE_ERROR").second!!).getJSONObject(1).getInt("code"))
    }

    @Test
    fun favourites() {
        init()
        // Index 1 is product 1002, the one made a favourite below.
        val product = JSONArray(call("directProducts", mapOf("updateProductList" to true), "PRODUCT_LIST").second!!).getJSONObject(1).toString()
        // The stored favourite, as returned, is what deleteFavouriteProduct is given later.
        val added = data(call("addFavouriteProduct", mapOf("product" to product, "userId" to "42")).first).getString("PRODUCT")
        assertEquals(listOf("1002"), efaIds(data(call("getFavouriteProducts").first).getString("PRODUCT_LIST")))
        // Logged in, the direct list marks the favourites.
        val marked = JSONArray(call("directProducts", mapOf("updateProductList" to true), "PRODUCT_LIST").second!!)
        // Only the second entry, 1002, is flagged.
        assertEquals(listOf(false, true, false), (0 until marked.length()).map { marked.getJSONObject(it).getBoolean("isFavourite") })
        call("deleteFavouriteProduct", mapOf("product" to added))
        assertEquals(emptyList<String>(), efaIds(data(call("getFavouriteProducts").first).getString("PRODUCT_LIST")))
    }

    @Test
    fun creditPermitAndExternalProducts() {
        init()
        call("directProducts", mapOf("updateProductList" to true), "PRODUCT_LIST")
        // A credit with allowed quota 4 and used quota 1 for class 1003; the product built from it
        // is described as a 4-ride ticket.
        val credit = """{"allowedQuota": 4, "usedQuota": 1, "ticketId": "T-1", "ticketClass": "1003", "tariff": "WTB", "priceLevel": "1"}"""
        assertTrue(call("getProductFromCredit", mapOf("creditMyTicket" to credit), "PRODUCT_FROM_CREDIT").second!!.contains("4-ride ticket"))
        // Three bytes of image data give a result list of one.
        assertEquals(1, JSONArray(call("uploadPermit", mapOf("imageByteArray" to byteArrayOf(1, 2, 3)), "UPLOAD_PERMIT_RESULT_LIST").second!!).length())

        // The saved ticket id must then be found first in the list and be echoed back by the
        // delete result.
        val saved = JSONObject(JSONObject(call("saveExternalProduct", mapOf("product" to validatedProduct(), "userId" to "42"), "SAVE_EXTERNAL_PRODUCT_RESULT").second!!)
            .getString("EXTERNAL_MY_TICKET")).getString("ticketId")
        val list = JSONObject(call("getExternalProducts", event = "GET_EXTERNAL_PRODUCTS_RESULT").second!!).getString("EXTERNAL_MY_TICKET_LIST")
        assertEquals(saved, JSONArray(list).getJSONObject(0).getString("ticketId"))
        assertEquals(saved, JSONObject(call("deleteExternalProduct", mapOf("externalMyTicketId" to saved), "DELETE_EXTERNAL_PRODUCT_RESULT").second!!)
            .getString("DELETE_EXTERNAL_PRODUCT_RESPONSE"))
    }

    @Test
    fun callsThePluginChecks() {
        // Before init every call is a no-op: "" or null at once.
        assertEquals("" to null, call("directProducts", mapOf("updateProductList" to true)).first to call("getShoppingCart").first)
        // No reply comes within 500 ms, so the result is null.
        assertNull(host.call("getFavouriteProducts", timeoutMs = 500))

        // Dart listens anew after init, and a configuration change brings a new activity: events still come, through it.
        init(login = false)
        // Sent straight to the engine's messenger on the events channel, as the Dart side would
        // send them.
        host.engine.dartExecutor.dart.send(PluginHost.EVENTS, MethodCall("cancel", null))
        host.engine.dartExecutor.dart.send(PluginHost.EVENTS, MethodCall("listen", null))
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Detaching and then reattaching with the new activity's binding must hand that activity
        // to the ticket manager.
        host.plugin.onDetachedFromActivityForConfigChanges()
        host.plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(next))
        assertSame(next, host.plugin.flutterTicketManager?.activity)
        // An event still arrives after the resubscription and the activity change.
        assertNotNull(call("directProducts", mapOf("updateProductList" to true), "PRODUCT_LIST").second)

        // An empty token is not stored, so the user stays logged out.
        call("logout")
        call("login", mapOf("token" to "", "validToInSecondsSinceNow" to "3600"))
        // getFavouriteProducts then replies with a BELTERIA_ERROR of code 401 inside its data.
        assertEquals(401, JSONObject(data(call("getFavouriteProducts").first).getString("BELTERIA_ERROR")).getInt("code"))

        // A malformed product is thrown straight back to the caller.
        assertThrows(IllegalArgumentException::class.java) { call("addToShoppingCart", mapOf("product" to "{\"efaId\": ")) }
    }
}
