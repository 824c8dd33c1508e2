package net.belteria.ticketing

import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.data.TicketStop
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.ShoppingCartItem
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.error.ProductDataFormErrorCodes
import net.belteria.ticketing.error.TicketingErrorCodes
import net.belteria.ticketing.http.efa.EfaBackend
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.shop.ShopBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TicketManagerTest {

    private val manager = TicketManagerFactory.create("vrr", PersonalizationBackend("p", "http://127.0.0.1:9"), ShopBackend("s", "http://127.0.0.1:9"),
        EfaBackend("e", "http", "127.0.0.1", "/efa", 9), "http://127.0.0.1:9/dv.json", "http://127.0.0.1:9/na.json")

    @Test
    fun cartAddsRemovesAndClearsWithItsVoucher() {
        manager.clearShoppingCart()
        val product = Product(tariff = "VRR", efaId = "P1", name = "Day", configurableOptions = listOf(StartStopProductOption().apply {
            actualData = TicketStop("de:1", "Hbf", "Essen")
        }), customRequiredOptions = emptyList(), customOptionalOptions = emptyList(), childProducts = emptyList())
        manager.addProductToShoppingCart(product)
        manager.addProductToShoppingCart(product.copy(name = "Week"))
        // The app hands back a copy of the item, read from the cart's JSON.
        val item = jsonTicketingParser.encodeToString(ShoppingCartItem.serializer(), manager.shoppingCart.shoppingCartItems[0])
        // The decoded item is a separate object equal only in content, so removal has to match by
        // value. Only the "Day" item goes.
        manager.removeItemFromShoppingCart(jsonTicketingParser.decodeFromString(ShoppingCartItem.serializer(), item))
        assertEquals(listOf("Week"), manager.shoppingCart.shoppingCartItems.map { it.product.name })

        manager.shoppingCart.voucher = Voucher(redeemed = false, voucherNumber = "V1")
        // Clearing the cart drops the voucher as well as the items.
        manager.clearShoppingCart()
        assertTrue(manager.shoppingCart.isEmpty())
        assertNull(manager.shoppingCart.voucher)
    }

    @Test
    fun productFromCreditNeedsAKnownTariffAndQuotaLeft() {
        var error: BelteriaError? = null
        // The listener overwrites error each time. The asserts right after each call expect the
        // listener to have run already.
        manager.productFromCreditListener = { _, e -> error = e }

        // 5 of 5 used gives NotEnoughCredit. With 4 of 5 used the quota check passes, and the
        // unknown tariff XYZ fails instead.
        manager.getProductFromCredit(CreditMyTicket(allowedQuota = 5, usedQuota = 5, tariff = "VRR", ticketId = "T"))
        assertEquals(TicketingErrorCodes.NotEnoughCredit.code, error?.code)
        manager.getProductFromCredit(CreditMyTicket(allowedQuota = 5, usedQuota = 4, tariff = "XYZ", ticketId = "T"))
        assertEquals(ProductDataFormErrorCodes.NotValidTariff.code, error?.code)
    }
}
