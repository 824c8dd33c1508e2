package net.belteria.ticketing.validator

import kotlinx.serialization.json.JsonObject
import net.belteria.common.error.BelteriaError
import net.belteria.efa.model.EFA
import net.belteria.ticketing.Product
import net.belteria.ticketing.ProductOption
import net.belteria.ticketing.blueprint.ParentProductBlueprint
import net.belteria.ticketing.data.LoginParameters
import net.belteria.ticketing.data.ProductDataForm
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.http.personalization.PersonalizationBackend

/**
 * Base for per-tariff product logic; each subclass supplies its own rules, and tariffKey
 * names the tariff it serves.
 */
abstract class TariffValidator {

    abstract val tariffKey: String

    /**
     * Options passed in prefilledProductOptions are keyed by String; by default none are
     * prefilled, isExternal is false and options are enabled.
     */
    abstract fun generateProductOptions(blueprintObject: ParentProductBlueprint, blueprintListObject: JsonObject, prefilledProductOptions: Map<String, ProductOption<Any>> = emptyMap(), isExternal: Boolean = false, areOptionsEnabled: Boolean = true): List<ProductOption<*>>

    /**
     * Returns null when the product passes and a BelteriaError when it fails; loginParameters has no
     * default, so callers must pass it, even as null.
     */
    abstract suspend fun validateProduct(product: Product, isDirectPurchase: Boolean, personalizationBackend: PersonalizationBackend? = null,
        efaBackend: EFA? = null, loginParameters: LoginParameters?
    ): BelteriaError?

    abstract suspend fun setUpActiveChildProduct(product: Product, isDirectPurchase: Boolean, efaBackend: EFA? = null): BelteriaError?

    abstract fun getOriginalProduct(productDataForm: ProductDataForm, productList: List<Product>, isDirectPurchase: Boolean): Product?

    abstract fun validateProductDataForm(productDataForm: ProductDataForm, originalTripResultsProductList: List<Product>, productFromProductDataFormListener: ((Product?, BelteriaError?) -> Unit)?)

    /**
     * The result goes to the callback as a product or an error; originalProductList may be null.
     */
    abstract fun validateCreditMyTicketForProduct(creditTicket: CreditMyTicket, originalProductList: List<Product>?, productFromCreditMyTicket: ((Product?, BelteriaError?) -> Unit)?)

    /**
     * The Pair carries the product or the error, each of which may be null.
     */
    abstract suspend fun repurchaseProductFromMyTicket(myTicket: MyTicket, originalProductList: List<Product>, efaBackend: EFA): Pair<Product?, BelteriaError?>

}
