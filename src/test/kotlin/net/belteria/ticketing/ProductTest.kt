/*
 * Exercises Product and its options without any backend: whether a product can be bought, which
 * Order it produces, and how a DateTimeProductOption checks a value against the limits its factory
 * methods set. The product helper builds a VRR product whose only optional option is a
 * PassengerInfoProductOption. The tests vary just the configurable and required options and the
 * active child product.
 */
package net.belteria.ticketing

import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.RelationKey
import net.belteria.ticketing.data.TicketDetail
import net.belteria.ticketing.data.TicketStop
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.extension.add
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ProductTest {

    private fun product(configurable: List<ProductOption<*>>, required: List<ProductOption<*>> = emptyList(), child: ChildProduct? = null) =
        Product(tariff = "VRR", efaId = "P1", name = "Ticket", configurableOptions = configurable, customRequiredOptions = required,
            customOptionalOptions = listOf(PassengerInfoProductOption()), childProducts = emptyList(), activeChildProduct = child)

    @Test
    fun isPurchasableNeedsEveryOptionValidAndEnablesTheRequiredOnes() {
        val stop = StartStopProductOption()
        // The price level starts disabled and sits in the required list, not the configurable one,
        // so its state depends on the other options.
        val level = PriceLevelProductionOption(listOf(PriceLevel("A"), PriceLevel("B"))).apply { isEnabled = false }
        val product = product(listOf(stop), listOf(level))

        // With no stop chosen the product is not purchasable, and the required price level stays
        // disabled.
        assertFalse(product.isPurchasable())
        assertFalse(level.isEnabled)
        stop.actualData = TicketStop("de:1", "Hbf", "Essen")
        // A chosen stop enables the required option, but the product stays unpurchasable until the
        // price level itself has a value.
        assertFalse(product.isPurchasable())
        assertTrue(level.isEnabled)
        level.actualData = PriceLevel("B")
        assertTrue(product.isPurchasable())

        // A ticket type chosen with no relation keys is not among the available ones.
        val type = RelationIdTicketTypeProductionOption(actualData = TicketDetail(relationKeys = emptyList()))
        type.availableDataList = listOf(TicketDetail(relationKeys = listOf(RelationKey("110"))))
        // The chosen detail's empty relation keys do not match the available detail with key
        // "110", so the option is invalid and the product cannot be bought.
        assertFalse(product(listOf(type)).isPurchasable())
    }

    @Test
    fun generateOrderCarriesTheProductsChoices() {
        // One step ahead of now, so the date passes the option's own check.
        val date = DateTimeProductOption(actualData = DateTime().add(1))
        val child = ChildProduct(efaId = "C1", name = "Child", price = Price(2.5), areaNumber = "42", useQuota = 2,
            ticketDetail = TicketDetail(taxPercent = 7.0, timeValidity = "DAY"))
        val product = product(listOf(
            StartStopProductOption().apply { actualData = TicketStop("de:1", "Hbf", "Essen") },
            PriceLevelProductionOption(listOf(PriceLevel("B"))).apply { actualData = PriceLevel("B") },
            EavCodeProductOption(actualData = "E7"),
            date,
        ), child = child).copy(totalCredit = 10)

        // The child supplies ticketId, ticket, price, areaNumber, useQuota and vatRate. The tariff
        // is lowercased, originName joins "Hbf, Essen" and allowedQuota comes from totalCredit 10.
        // The product's efaId "P1" becomes ticketClass, and timeValidity "DAY" becomes 3.
        assertEquals(Order(ticketId = "C1", ticket = "Child", tariff = "vrr", origin = "de:1", originName = "Hbf, Essen", areaNumber = "42",
            dateTime = date.actualData.toString(), price = 2.5, vatRate = 7.0, allowedQuota = 10, useQuota = 2, priceLevel = "B",
            ticketClass = "P1", eavCode = "E7", timeValidity = 3, purchaseUser = null, productNumber = "", purchaseTicketDetail = null),
            product.generateOrder())
    }

    @Test
    fun dateTimeOptionKeepsItsLimits() {
        // Sets the value and then reports validity, so each assert tries one value on the same
        // option.
        fun DateTimeProductOption.accepts(value: DateTime?) = apply { actualData = value }.isProductOptionValid()
        val option = DateTimeProductOption.createDateAndTime(earliestDate = DateTime(2030, 5, 10), latestDate = DateTime(2030, 5, 12),
            earliestTime = DateTime(2030, 1, 1, 8, 0), latestTime = DateTime(2030, 1, 1, 20, 0))

        // Both ends are inclusive: 10 May at 8:00 and 12 May at 20:00 are accepted.
        assertTrue(option.accepts(DateTime(2030, 5, 10, 8, 0)))
        assertTrue(option.accepts(DateTime(2030, 5, 12, 20, 0)))
        assertFalse(option.accepts(DateTime(2030, 5, 9, 12, 0)))
        assertFalse(option.accepts(DateTime(2030, 5, 13, 12, 0)))
        // 11 May lies inside the date range, so these two fail on time alone, one minute before
        // 8:00 and one minute after 20:00.
        assertFalse(option.accepts(DateTime(2030, 5, 11, 7, 59)))
        assertFalse(option.accepts(DateTime(2030, 5, 11, 20, 1)))
        assertFalse(option.accepts(null))

        // A fixed date checks the time of day only; month and year check the month alone.
        val fixedDate = DateTimeProductOption.createFixedDate(fixedDate = DateTime(2030, 5, 10), earliestTime = DateTime(8, 0))
        // A year later is accepted because the date is not checked; 7:00 is before the earliest
        // time 8:00.
        assertTrue(fixedDate.accepts(DateTime(2031, 1, 1, 9, 0)))
        assertFalse(fixedDate.accepts(DateTime(2030, 5, 10, 7, 0)))
        val month = DateTimeProductOption.createMonthAndYear(fixedTime = DateTime(0, 0), earliestDate = DateTime(2030, 5, 10))
        // 1 May passes although it is before the earliest date 10 May, since only the month is
        // compared; 30 April falls in an earlier month.
        assertTrue(month.accepts(DateTime(2030, 5, 1)))
        assertFalse(month.accepts(DateTime(2030, 4, 30)))
    }
}
