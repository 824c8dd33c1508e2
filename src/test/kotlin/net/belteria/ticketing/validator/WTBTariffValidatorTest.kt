/*
 * Checks that WTBTariffValidator turns a DefaultProductDataForm into a product based on
 * tripProduct, or reports a ProductDataFormErrorCodes value for a broken field. The validate
 * helper stores the callback's product and error in a pair and returns it right after the call.
 * That relies on the callback having run before validateProductDataForm returns.
 */
package net.belteria.ticketing.validator

import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601Formatter
import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.DateTimeProductOption
import net.belteria.ticketing.EavCodeProductOption
import net.belteria.ticketing.PriceLevelProductionOption
import net.belteria.ticketing.Product
import net.belteria.ticketing.data.DefaultProductDataForm
import net.belteria.ticketing.error.ProductDataFormErrorCodes
import net.belteria.ticketing.isPurchasable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WTBTariffValidatorTest {

    private val tripProduct = Product(tariff = "WTB", efaId = "100", name = "Trip ticket",
        configurableOptions = listOf(
            DateTimeProductOption.createFixedDateAndTime(fixedDate = DateTime(), fixedTime = DateTime()),
            PriceLevelProductionOption(mutableListOf()),
            EavCodeProductOption()),
        customRequiredOptions = emptyList(), customOptionalOptions = emptyList(), childProducts = emptyList())

    /**
     * A valid form: efaId "100-1" selects product "100", and each error case below breaks one
     * field of it.
     */
    private val form = DefaultProductDataForm(efaId = "100-1", tariff = "WTB", areaNumber = "5", priceLevel = "B",
        validFrom = "2030-01-01T10:00:00Z", eavCode = "E", price = 3.0)

    private fun validate(form: DefaultProductDataForm): Pair<Product?, BelteriaError?> {
        var result: Pair<Product?, BelteriaError?> = null to null
        WTBTariffValidator().validateProductDataForm(form, listOf(tripProduct)) { product, error -> result = product to error }
        return result
    }

    @Test
    fun productDataFormErrors() {
        // "100" without a suffix is rejected as NotValidEfaId, while "999-1" has the right shape
        // but matches no product.
        listOf(
            form.copy(efaId = "100") to ProductDataFormErrorCodes.NotValidEfaId,
            form.copy(areaNumber = "") to ProductDataFormErrorCodes.EmptyAreaNumber,
            form.copy(useQuota = 0) to ProductDataFormErrorCodes.UseQuotaIsLessThanOne,
            form.copy(efaId = "999-1") to ProductDataFormErrorCodes.NoMatchingProduct,
            form.copy(validFrom = "") to ProductDataFormErrorCodes.EmptyValidFromDate,
            form.copy(priceLevel = "") to ProductDataFormErrorCodes.EmptyPriceLevel,
        ).forEach { (form, code) -> assertEquals(form.toString(), code.code, validate(form).second?.code) }
    }

    @Test
    fun formBecomesAPurchasableProductWithItsValuesFixed() {
        val (product, error) = validate(form)

        assertNull(error)
        product!!
        // The child product takes the full form efaId and the form's price 3.0 as its total.
        assertEquals("100-1" to 3.0, product.activeChildProduct?.efaId to product.activeChildProduct?.price?.total)
        // validFrom is parsed into the date option, although tripProduct built that option with a
        // fixed date and time.
        assertEquals(ISO8601Formatter.parse(form.validFrom), (product.configurableOptions[0] as DateTimeProductOption).actualData)
        assertEquals(listOf("B", "E"), listOf((product.configurableOptions[1] as PriceLevelProductionOption).actualData?.value, product.configurableOptions[2].actualData))
        // With all three configurable options filled from the form, the product is purchasable.
        assertTrue(product.isPurchasable())
    }
}
