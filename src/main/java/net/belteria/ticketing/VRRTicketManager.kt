/*
 * Coordinates the ticketing flows: it loads and caches product catalogues built from JSON
 * blueprints, checks products with tariff-specific validators, and runs shop, personalization and
 * EFA requests for orders, vouchers, barcodes, favourites and external products. The catalogues,
 * blueprints and shopping cart live in the companion object, so every instance shares them.
 * Lookups such as getProductFromMyTicket only find something after a catalogue fetch has filled
 * the cache. Many public methods return at once and report later through the nullable listener
 * properties from a coroutine on DefaultDispatcher, while the suspend methods return a Pair of
 * result and error. Tariff dispatch always picks the last validator whose tariffKey matches
 * ignoring case.
 */
package net.belteria.ticketing

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import net.belteria.common.error.CommonError
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.error.BelteriaError
import net.belteria.common.logger.Configuration
import net.belteria.common.logger.LoggingLevel
import net.belteria.common.util.DateTime
import net.belteria.common.util.concurrent.DefaultDispatcher
import net.belteria.common.util.extensions.serialization.toJsonObject
import net.belteria.efa.model.EFA
import net.belteria.ticketing.blueprint.ParentProductBlueprint
import net.belteria.ticketing.data.DefaultProductDataForm
import net.belteria.ticketing.data.LoginParameters
import net.belteria.ticketing.data.ProductDataForm
import net.belteria.ticketing.data.personalization.PersonalizationTicket
import net.belteria.ticketing.data.shop.CreateOrderRequestResult
import net.belteria.ticketing.data.shop.CreateOrderResultPayload
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.ExternalMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.ShoppingCart
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.error.ProductDataFormError
import net.belteria.ticketing.error.ProductDataFormErrorCodes
import net.belteria.ticketing.error.TicketingError
import net.belteria.ticketing.error.TicketingErrorCodes
import net.belteria.ticketing.extension.searchForProductOption
import net.belteria.ticketing.extension.toExternalMyTicket
import net.belteria.ticketing.extension.toStringMap
import net.belteria.ticketing.http.DirectProductListRequest
import net.belteria.ticketing.http.TripResultProductListRequest
import net.belteria.ticketing.http.efa.EfaBackend
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.shop.ShopBackend
import net.belteria.ticketing.provider.network.DefaultPersonalizationNetworkProvider
import net.belteria.ticketing.provider.network.DefaultShopNetworkProvider
import net.belteria.ticketing.provider.network.DefaultTicketingEfaNetworkProvider
import net.belteria.ticketing.provider.offline.BarcodeOfflineProvider
import net.belteria.ticketing.provider.offline.BarcodeOfflineProviderImpl
import net.belteria.ticketing.provider.offline.MyTicketOfflineProviderImpl
import net.belteria.ticketing.provider.offline.TokenOfflineProvider
import net.belteria.ticketing.provider.offline.TokenOfflineProviderImpl
import net.belteria.ticketing.repository.MyTicketRepository
import net.belteria.ticketing.repository.MyTicketRepositoryImpl
import net.belteria.ticketing.validator.AVVTariffValidator
import net.belteria.ticketing.validator.NRWTariffValidator
import net.belteria.ticketing.validator.TariffValidator
import net.belteria.ticketing.validator.VRRTariffValidator
import net.belteria.ticketing.validator.VRSTariffValidator
import net.belteria.ticketing.validator.WTBTariffValidator
import net.belteria.common.logger.Logging

private val logger = Logging.logger("TicketManager")


/**
 * Implements TicketManager with every callback as a mutable nullable property; a callback left
 * null means that result or error is dropped. shopBackend must be non-null when the instance is
 * created, because init builds the ticket repository from it with a non-null assertion.
 */
internal class VRRTicketManager(
    // Abstract Vars
    override var productValidationResultListener: ((ValidationResult) -> Unit)? = null,
    override var productValidationErrorListener: ((BelteriaError) -> Unit)? = null,
    override var productListListener: ((List<Product>) -> Unit)? = null,
    override var productListError: ((BelteriaError) -> Unit)? = null,
    override var tripResultsProductListListener: ((List<Product>) -> Unit)? = null,
    override var tripResultsProductListError: ((BelteriaError) -> Unit)? = null,
    override var createOrderListener: ((CreateOrderRequestResult) -> Unit)? = null,
    override var createOrderError: ((BelteriaError) -> Unit)? = null,
    override var purchasedTicketsListener: ((List<OrderResult>) -> Unit)? = null,
    override var qrCodeListener: ((String) -> Unit)? = null,
    override var uploadPermitListener: ((List<Long>) -> Unit)? = null,
    override var shopBackend: ShopBackend?,
    override var efaBackend: EfaBackend?,
    override var personalizationBackend: PersonalizationBackend?,
    override var purchasedTicketsError: ((BelteriaError) -> Unit)? = null,
    override var qrCodeError: ((BelteriaError) -> Unit)? = null,
    override var voucherStatusListener: ((Voucher?) -> Unit)? = null,
    override var voucherStatusError: ((BelteriaError) -> Unit)? = null,
    override var myTicketsListener: ((List<MyTicket>, BelteriaError?) -> Unit)? = null,
    override var productDataFormValidationListener: ((Product?, BelteriaError?) -> Unit)? = null,
    override var productFromCreditListener: ((Product?, BelteriaError?) -> Unit)? = null,
    override var saveExternalProductListener: ((ExternalMyTicket?, BelteriaError?) -> Unit)? = null,
    override var deleteExternalProductListener: ((String?, BelteriaError?) -> Unit)? = null,
    override var getExternalProductsListener: ((List<ExternalMyTicket>?, BelteriaError?) -> Unit)? = null,
    override var productFromMyTicket: ((Product?, BelteriaError?) -> Unit)? = null,
    override var createOrderResultListener: ((List<MyTicket>, BelteriaError?) -> Unit)? = null,
) : TicketManager {

    // Endpoint for EFA ticket-detail and repurchase calls, taken from efaBackend when it yields
    // one and otherwise from a fixed fallback configuration. It is computed once at construction,
    // so later changes to efaBackend do not update it.
    var efa: EFA = efaBackend?.toEFA() ?: EFA("live", "https", "nt-test.example", "/cibo-lib")

    // Catalogue source for direct purchases. generateProductList appends "?_" plus the current
    // seconds since 1970, so a value of 1000 seconds requests "...dv.json?_1000" and each fetch
    // gets a distinct URL.
    var productDirectListUrl: String = "https://service-test.example/MS_STATIC/region/products/classic/dv.json"
    // Catalogue source for trip-result products, fetched the same way by
    // generateProductListForTripResults.
    var productNaListUrl: String = "https://service-test.example/MS_STATIC/region/products/classic/na.json"

    // Order matters: every lookup uses findLast, so if two validators reported the same tariffKey,
    // the later one in this list would win.
    private val tariffValidators: List<TariffValidator> = listOf(
        VRRTariffValidator(),
        WTBTariffValidator(),
        NRWTariffValidator(),
        VRSTariffValidator(),
        AVVTariffValidator(),
    )

    // Holds the saved login. loginParameters reads through it on every access, so a login or
    // logout takes effect for all later calls.
    private var tokenOfflineProvider: TokenOfflineProvider = TokenOfflineProviderImpl()

    // Assigned in init because it needs the shop backend and shares one barcode provider with the
    // offline ticket provider.
    private var myTicketRepository: MyTicketRepository

    // Re-read from the offline provider on each access rather than cached, so a null check and a
    // later use in the same method are two separate reads.
    private val loginParameters: LoginParameters?
        get() = tokenOfflineProvider.readLoginParameters()

    // Catalogue caches, blueprints and the cart are companion state, shared by all
    // VRRTicketManager instances in the process; creating a second manager does not reset them.
    companion object {
        // Direct-purchase catalogue. An empty list also means "not loaded", so a fetch that yields
        // no valid products is repeated on the next call that is not forced.
        private var originalProductList = listOf<Product>()
        // Cache used only by getExternalProductList, kept apart from the direct catalogue although
        // both are built from the same URL.
        private var originalExternalProductList = listOf<Product>()

        // Last fetched direct blueprints. Both the direct and the external fetch overwrite it,
        // since they share generateProductList.
        private var productBlueprintList = listOf<ParentProductBlueprint>()
        private var originalTripResultsProductList = listOf<Product>()
        private var tripResultsProductBlueprintList = listOf<ParentProductBlueprint>()
        // Internal so ShoppingCartMessage can read it; the overriding shoppingCart property
        // returns this same instance.
        internal var shoppingCart = ShoppingCart()
    }

    init {
        // One barcode provider instance is handed to the repository and to the offline ticket
        // provider, so both work with the same instance.
        val barcodeOfflineProvider: BarcodeOfflineProvider = BarcodeOfflineProviderImpl()
        myTicketRepository = MyTicketRepositoryImpl(
            barcodeOfflineProvider,
            MyTicketOfflineProviderImpl(barcodeOfflineProvider),
            DefaultShopNetworkProvider(shopBackend!!),
            tokenOfflineProvider
        )

        // Gives personalization calls a backend when none was passed; the later
        // personalizationBackend!! calls rely on this default.
        if (personalizationBackend == null) {
            personalizationBackend = PersonalizationBackend("test", "https://service-test.example/Personalization")
        }

        // Sets the shared logger configuration to DEBUG each time a manager is constructed.
        Configuration.logLevel = LoggingLevel.DEBUG
    }

    override val shoppingCart: ShoppingCart get() {
        // Returns the companion cart, so every manager instance reads and changes the same cart.
        return Companion.shoppingCart
    }

    // Forces a refetch even when the catalogue is already cached.
    override fun updateProductList() {
        getProductList(true)
    }

    override fun updateTripResultsProductList() {
        getTripResultsProductList(true)
    }

    // Takes one of two paths. When forced or when the cache is empty, the catalogue is fetched on
    // a background coroutine and the listener fires from there. Otherwise productListListener is
    // called synchronously on the caller's thread with the cached list.
    override fun getProductList(updateProductList: Boolean) {
        if (updateProductList || originalProductList.isEmpty()) {
            GlobalScope.launch(DefaultDispatcher) {
                var favouriteProducts: List<PersonalizationTicket>? = null

                // Favourites are fetched only for a logged-in user, and their error part is
                // discarded. A failed favourites request therefore still loads the catalogue, just
                // without setting favourite flags.
                if (loginParameters?.accessToken != null) {
                    val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
                    favouriteProducts = personalizationProvider.getFavouriteProducts(loginParameters!!.accessToken).first
                }

                val result = requestDirectProductList(favouriteProducts)
                // Success is signalled by a non-null product list, and the listener receives the
                // companion cache that requestDirectProductList has just replaced. If both parts
                // are null, neither callback fires.
                if (result.first != null) {
                    productListListener?.invoke(originalProductList)
                } else {
                    result.second?.let { error ->
                        productListError?.invoke(error)
                    }
                }
            }
        } else {
            productListListener?.invoke(originalProductList)
        }
    }

    // Suspending variant with its own cache. Forced or empty-cache calls fetch with isExternal set
    // to true, so option generation differs from the direct catalogue. A failed fetch keeps the
    // previous cache and returns the error.
    override suspend fun getExternalProductList(updateProductList: Boolean): Pair<List<Product>?, BelteriaError?> {
        if (updateProductList || originalExternalProductList.isEmpty()) {
            val result = generateProductList(true)
            result.first?.let {
                originalExternalProductList = it
            }
            return result
        }

        return Pair(originalExternalProductList, null)
    }

    // Fetches the direct catalogue, replaces originalProductList on success and marks favourites.
    // A failed fetch leaves the old cache untouched and returns the error.
    private suspend fun requestDirectProductList(favouriteProducts: List<PersonalizationTicket>? = null): Pair<List<Product>?, BelteriaError?> {
        val result = generateProductList()
        result.first?.let {
            originalProductList = it

            // A product counts as a favourite when any personalization ticket's key equals its
            // efaId exactly, case-sensitive. With a null list no flag is set, so products keep
            // whatever isFavourite the constructor gave them.
            favouriteProducts?.let { list ->
                originalProductList.forEach { product ->
                    product.isFavourite = list.firstOrNull { it.key == product.efaId } != null
                }
            }
        }

        return result
    }

    // Mirrors getProductList for the trip-result catalogue, but stores the cache here rather than
    // in the fetch helper. The cached path calls the listener synchronously.
    override fun getTripResultsProductList(updateProductList: Boolean) {
        if (updateProductList || originalTripResultsProductList.isEmpty()) {
            GlobalScope.launch(DefaultDispatcher) {
                val result = generateProductListForTripResults()
                if (result.first != null) {
                    result.first?.let {
                        originalTripResultsProductList = it
                        tripResultsProductListListener?.invoke(originalTripResultsProductList)
                    }
                } else {
                    result.second?.let { error ->
                        tripResultsProductListError?.invoke(error)
                    }
                }
            }
        } else {
            tripResultsProductListListener?.invoke(originalTripResultsProductList)
        }
    }

    // Rebuilds a purchasable product from a stored ticket. The checks run in this order: the
    // catalogue is loaded, the tariff has a validator, and the ticket matches a directly
    // purchasable catalogue product; only then does the validator build the result.
    override fun getProductFromMyTicket(ticket: MyTicket) {
        GlobalScope.launch(DefaultDispatcher) {
            if (originalProductList.isEmpty()) {
                productFromMyTicket?.invoke(
                    null, TicketingError(
                        TicketingErrorCodes.InternalError.code,
                        "Product list is not available"
                    )
                )
                return@launch
            }

            val tariffValidator = tariffValidators.findLast { it.tariffKey.equals(ticket.tariff, true) }
            if (tariffValidator == null) {
                productFromMyTicket?.invoke(
                    null, ProductDataFormError(
                        ProductDataFormErrorCodes.NotValidTariff.code,
                        "Tariff is not valid or available"
                    )
                )
                return@launch
            }

            // The ticket's ticketId is used as the efaId, so the lookup only succeeds when that id
            // appears in the direct catalogue.
            val productDataForm = DefaultProductDataForm(
                tariff = ticket.tariff,
                efaId = ticket.ticketId
            )

            // The matched product is not passed on; it only decides whether the repurchase runs.
            val product = getOriginalProduct(productDataForm, originalProductList, true)
            if (product == null) {
                productFromMyTicket?.invoke(null, TicketingError(TicketingErrorCodes.NotDirectlyPurchasableProduct.code, ""))
                return@launch
            }

            val result = tariffValidator.repurchaseProductFromMyTicket(ticket, originalProductList, efa)
            productFromMyTicket?.invoke(result.first, result.second)
        }
    }

    // Runs the validation pipeline on a background coroutine and reports at most one outcome: an
    // error through productValidationErrorListener or a ValidationResult. The passed product is
    // changed along the way, through its ticket detail and active child.
    override fun validateProduct(product: Product, isDirectPurchase: Boolean) {
        GlobalScope.launch(DefaultDispatcher) {

            var isPurchasable = false

            // Looked up only for the debug log below; validation works on the passed product.
            val originalProduct = originalProductList.find { it.efaId == product.efaId }

            logger.debug { "Original product: $originalProduct" }
            logger.debug { "Requested product: $product" }

            // Ticket details are refreshed before tariff validation, so the validator sees the
            // current mainTicketDetail and, for non-direct purchases, an active child that carries
            // the same detail.
            refreshTicketDetails(product, isDirectPurchase)?.let { error ->
                productValidationErrorListener?.invoke(error)
                return@launch
            }

            val tariffValidator = tariffValidators.findLast { it.tariffKey.equals(product.tariff, true) }
            if (tariffValidator == null) {
                productValidationErrorListener?.invoke(TicketingError(TicketingErrorCodes.NotValidTariff.code, "Not valid Tariff"))
                return@launch
            }

            // A non-null return from the validator is an error that ends the run before
            // purchasability is checked.
            tariffValidator.validateProduct(product, isDirectPurchase, personalizationBackend, efa, loginParameters)?.let { error ->
                productValidationErrorListener?.invoke(error)
                return@launch
            }

            // After the validator has run, the product's own isPurchasable decides the branch. A
            // product that cannot be purchased has its active child cleared.
            isPurchasable = product.isPurchasable()

            if (!isPurchasable) {
                product.activeChildProduct = null
            } else {
                logger.debug { "Is purchasable: $isPurchasable" }
                // Only purchasable products get an active child set up. An error here ends the run
                // with the error callback and no ValidationResult.
                tariffValidator.setUpActiveChildProduct(product, isDirectPurchase, efa)?.let { error ->
                    isPurchasable = false
                    productValidationErrorListener?.invoke(error)
                    return@launch
                }
            }

            logger.debug { "Validated product: $product" }

            productValidationResultListener?.invoke(ValidationResult(product, isPurchasable))
        }


    }

    // Fetches EFA ticket details for the product and stores them on it; returns null on success
    // and the request's error otherwise.
    private suspend fun refreshTicketDetails(product: Product, isDirectPurchase: Boolean): BelteriaError? {
        val dateTime = product.searchForProductOption("DateTime") as DateTimeProductOption?
        val efaProvider = DefaultTicketingEfaNetworkProvider(efa)
        // The active child's efaId and area number take precedence over the parent's. Without a
        // DateTime option the current time is used, and a missing tariff becomes an empty string.
        val result = efaProvider.requestTicketDetails(
            product.tariff ?: "",
            product.activeChildProduct?.efaId ?: product.efaId,
            dateTime?.orderDateTime ?: DateTime(),
            product.activeChildProduct?.areaNumber
        )

        // If the request returns neither a detail nor an error, this returns null as if it
        // succeeded, but leaves the product unchanged.
        val ticketDetail = result.first ?: return result.second
        product.mainTicketDetail = ticketDetail
        product.activeChildProduct?.let {
            // Direct purchases keep their active child as it is; otherwise the child is replaced
            // with it.copy(...) carrying the fresh detail.
            if (!isDirectPurchase) {
                product.activeChildProduct = it.copy(ticketDetail = ticketDetail)
            }
        }

        return null
    }

    // Returns without any callback when not logged in. On a request error both
    // purchasedTicketsError and myTicketsListener fire, the latter with the tickets already held
    // by the repository, so stored tickets can still be shown with the error.
    override fun getPurchasedTickets(from: DateTime, to: DateTime, index: Int, maxNumber: Int) {
        if (loginParameters == null) return

        GlobalScope.launch(DefaultDispatcher) {
            val shopBackend = shopBackend ?: return@launch
            val provider = DefaultShopNetworkProvider(shopBackend)
            val result = provider.requestPurchasedTickets(from, to, index, maxNumber, loginParameters!!.accessToken)
            logger.debug { "Purchased tickets: ${result.first?.size}, error: ${result.second}" }
            result.second?.let {
                purchasedTicketsError?.invoke(it)

                myTicketsListener?.invoke(myTicketRepository.myTickets, it)
                return@launch
            }
            // On success the raw results go to purchasedTicketsListener first; they are then
            // converted and saved before myTicketsListener receives them with a null error.
            result.first?.let {
                purchasedTicketsListener?.invoke(it)
                val myTickets = myTicketRepository.convertOrderResultsToMyTickets(it)
                myTicketRepository.saveMyTickets(myTickets)

                myTicketsListener?.invoke(myTickets, result.second)
            }
        }
    }

    // Runs synchronously on the caller's thread. The validator receives the listener and reports
    // through it.
    override fun getProductFromCredit(creditTicket: CreditMyTicket) {
        val tariffValidator = tariffValidators.findLast { it.tariffKey.equals(creditTicket.tariff, true) }
        if (tariffValidator == null) {
            productFromCreditListener?.invoke(
                null, ProductDataFormError(
                    ProductDataFormErrorCodes.NotValidTariff.code,
                    "Tariff is not valid or available"
                )
            )
            return
        }

        // Credit is used up when usedQuota reaches allowedQuota: 3 used of 3 is rejected, 2 used
        // of 3 passes. The TicketingErrorCodes code is wrapped in a ProductDataFormError.
        if (creditTicket.usedQuota >= creditTicket.allowedQuota) {
            productFromCreditListener?.invoke(
                null, ProductDataFormError(
                    TicketingErrorCodes.NotEnoughCredit.code,
                    "Not enough credit"
                )
            )
            return
        }

        tariffValidator.validateCreditMyTicketForProduct(creditTicket, originalProductList, productFromCreditListener)
    }

    // The image size is logged before the login check, so it is logged even when the upload is
    // skipped without a callback.
    override fun uploadPermit(imageByteArray: ByteArray) {
        logger.debug("UploadPermit") { "Image size: ${imageByteArray.size}" }

        if (loginParameters == null) return

        GlobalScope.launch(DefaultDispatcher) {
            val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
            // The upload result goes straight to uploadPermitListener; this call has no error
            // listener.
            val permissionIds = personalizationProvider.uploadPermitImage(imageByteArray, loginParameters!!.accessToken)
            uploadPermitListener?.invoke(permissionIds)
        }
    }

    // An empty token is ignored and leaves any earlier login in place.
    override fun login(token: String, expiresIn: Long) {
        if (token.isEmpty()) return
        tokenOfflineProvider.saveLoginParameters(LoginParameters(token, expiresIn))
    }

    // Removes the saved login and clears the ticket repository.
    override fun logout() {
        tokenOfflineProvider.deleteToken()
        myTicketRepository.clearRepository()
    }

    override fun isLoggedIn(): Boolean {
        return tokenOfflineProvider.hasLoginParameters()
    }

    // Needs no login, unlike most shop calls. An unredeemed voucher is attached to the shared cart
    // for the next purchaseShoppingCart; a redeemed one clears the cart's voucher. The listener
    // receives the voucher in both cases, and an error leaves the cart's voucher unchanged.
    override fun validateVoucher(voucherCode: String) {
        GlobalScope.launch(DefaultDispatcher) {
            val shopBackend = shopBackend ?: return@launch
            val provider = DefaultShopNetworkProvider(shopBackend)

            val result = provider.checkVoucherStatus(voucherCode)

            if (result.second != null) {
                voucherStatusError?.invoke(result.second!!)
            } else if (result.first != null) {
                if (!result.first!!.redeemed) {
                    shoppingCart.voucher = result.first!!
                } else {
                    shoppingCart.voucher = null
                }
                voucherStatusListener?.invoke(result.first!!)
            }
        }
    }

    // Serves a stored barcode synchronously when the repository holds a non-empty one for the id;
    // an empty string means none is stored. A barcode fetched from the network is only passed to
    // qrCodeListener and is not stored here.
    override fun getTicketBarcode(id: Long) {
        if (loginParameters == null) return

        if (myTicketRepository.getBarcodeForPurchaseId("$id").isNotEmpty()) {
            qrCodeListener?.invoke(myTicketRepository.getBarcodeForPurchaseId("$id"))
            return
        }

        GlobalScope.launch(DefaultDispatcher) {
            val shopBackend = shopBackend ?: return@launch
            val provider = DefaultShopNetworkProvider(shopBackend)

            val result = provider.requestQRCode(id, loginParameters!!.accessToken)
            logger.debug { "QR code error: ${result.second}" }
            if (result.second != null) {
                qrCodeError?.invoke(result.second!!)
            } else if (result.first != null) {
                qrCodeListener?.invoke(result.first!!)
            }
        }
    }

    // Only purchasable products are saved, and that check runs synchronously before any request.
    override fun saveExternalProduct(product: Product, userId: Long) {
        if (loginParameters == null) return

        if (!product.isPurchasable()) {
            saveExternalProductListener?.invoke(
                null, TicketingError(
                    TicketingErrorCodes.ProductNotPurchasable.code,
                    "Product to add is not purchasable"
                )
            )
            return
        }

        GlobalScope.launch(DefaultDispatcher) {
            val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
            val result = personalizationProvider.saveExternalProduct(product, userId, loginParameters!!.accessToken)
            if (result.second != null) {
                saveExternalProductListener?.invoke(null, result.second!!)
            }
            else if (result.first != null) {
                // The saved record is converted to an ExternalMyTicket before it is reported.
                saveExternalProductListener?.invoke(result.first?.toExternalMyTicket(), null)
            }
        }
    }

    override fun getExternalProducts() {
        if (loginParameters == null) return

        GlobalScope.launch(DefaultDispatcher) {
            val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
            val result = personalizationProvider.requestSavedExternalProducts(loginParameters!!.accessToken)
            if (result.second != null) {
                getExternalProductsListener?.invoke(null, result.second!!)
            }
            else if (result.first != null) {
                // Each saved record is converted with toExternalMyTicket; an empty list from the
                // server gives the listener an empty list.
                getExternalProductsListener?.invoke( result.first?.map { it.toExternalMyTicket() }!!, null)
            }
        }
    }

    override fun deleteExternalProduct(externalMyTicketId: String) {
        if (loginParameters == null) return

        GlobalScope.launch(DefaultDispatcher) {
            val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
            val result = personalizationProvider.deleteExternalProduct(externalMyTicketId, loginParameters!!.accessToken)
            // Both parts of the provider result are passed through unchanged.
            deleteExternalProductListener?.invoke(result.first, result.second)
        }
    }

    // Returns the catalogue products that match the user's favourites. An empty catalogue is
    // loaded first, and a load error is returned as it is.
    override suspend fun getFavouriteProducts(): Pair<List<Product>?, BelteriaError?> {
        if (loginParameters == null) return Pair(null, CommonError(CommonErrorCodes.Unauthorized.code, ""))

        if (originalProductList.isEmpty()) {
            val result = requestDirectProductList()
            result.second?.let {
                return Pair(null, it)
            }
        }

        val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
        val result = personalizationProvider.getFavouriteProducts(loginParameters!!.accessToken)
        if (result.second != null) {
            return Pair(null, result.second)
        }
        else if (result.first != null) {
            val favouriteProducts: MutableList<Product> = mutableListOf()
            result.first!!.forEach {
                // Matching here requires both efaId and tariff to be equal ignoring case, which is
                // stricter than the key-only check in requestDirectProductList. Favourites without
                // a catalogue match are skipped: three favourites with one unknown key yield two
                // products, each copied with isFavourite set.
                originalProductList.find { product -> product.efaId.equals(it.key, true) && product.tariff.equals(it.tariff, true) }?.let { product ->
                    favouriteProducts.add(product.copy().apply {
                        isFavourite = true
                    })
                }
            }

            return Pair(favouriteProducts, null)
        }

        // Reached when the favourites request returned neither data nor an error.
        return Pair(null, CommonError(CommonErrorCodes.InternalError.code, ""))
    }

    // Adds a favourite idempotently. The product must match a directly purchasable catalogue
    // entry, and if a favourite with its efaId already exists, the catalogue product comes back
    // marked as a favourite without another add request.
    override suspend fun addFavouriteProduct(product: Product, userId: Long): Pair<Product?, BelteriaError?> {
        if (loginParameters == null) return Pair(null, CommonError(CommonErrorCodes.Unauthorized.code, ""))

        val originalProduct = getOriginalProduct(DefaultProductDataForm(efaId = product.efaId, tariff = product.tariff ?: ""), originalProductList, true)

        if (originalProduct == null) return Pair(null, TicketingError(TicketingErrorCodes.NotMatchingProduct.code, ""))

        val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
        val result = personalizationProvider.getFavouriteProducts(loginParameters!!.accessToken)
        if (result.second != null) {
            return Pair(null, result.second)
        }
        else if (result.first != null) {
            result.first?.firstOrNull { it.key == product.efaId }?.let {
                return Pair(originalProduct.copy().apply {
                    isFavourite = true
                }, null)
            }
        }

        // Success is judged by a non-null first part; otherwise the add error is returned.
        val addResult = personalizationProvider.addFavouriteProduct(originalProduct, userId, loginParameters!!.accessToken)
        if (addResult.first != null) {
            return Pair(originalProduct.copy().apply {
                isFavourite = true
            }, null)
        }

        return Pair(null, addResult.second)
    }

    // Removes a favourite. When no favourite has the product's efaId, the catalogue product is
    // returned marked as non-favourite without a remove request.
    override suspend fun deleteFavouriteProduct(product: Product): Pair<Product?, BelteriaError?> {
        if (loginParameters == null) return Pair(null, CommonError(CommonErrorCodes.Unauthorized.code, ""))

        val originalProduct = getOriginalProduct(DefaultProductDataForm(efaId = product.efaId, tariff = product.tariff ?: ""), originalProductList, true)

        if (originalProduct == null) return Pair(null, TicketingError(TicketingErrorCodes.NotMatchingProduct.code, ""))

        val personalizationProvider = DefaultPersonalizationNetworkProvider(personalizationBackend!!)
        val result = personalizationProvider.getFavouriteProducts(loginParameters!!.accessToken)
        var productToDelete: PersonalizationTicket? = null

        if (result.second != null) {
            return Pair(null, result.second)
        }
        else if (result.first != null) {
            productToDelete = result.first?.firstOrNull { it.key == product.efaId }
            if (productToDelete == null)
                return Pair(originalProduct.copy().apply {
                    isFavourite = false
                }, null)
        }


        // The remove request uses the personalization ticket's id, not the product's efaId.
        val deleteResult = personalizationProvider.removeFavouriteProduct(productToDelete!!.id.toString(), loginParameters!!.accessToken)
        if (deleteResult.second == null) {
            return Pair(originalProduct.copy().apply {
                isFavourite = false
            }, null)
        }

        return Pair(null, deleteResult.second)
    }

    // Reports the outcome of an order finished elsewhere. Without a login the listener is called
    // synchronously with an empty list and Unauthorized.
    override fun sendCreateOrderResultPayload(payload: CreateOrderResultPayload) {
        if (loginParameters == null) {
            createOrderResultListener?.invoke(listOf(), CommonError(CommonErrorCodes.Unauthorized.code, ""))
            return
        }

        GlobalScope.launch(DefaultDispatcher) {
            logger.debug("SendCreateOrderResult") { "Sending create order result payload" }
            val shopBackend = shopBackend ?: return@launch
            val provider = DefaultShopNetworkProvider(shopBackend)
            val result = provider.requestCreateOrderResult(payload, loginParameters!!.accessToken)

            if (result.second != null) {
                createOrderResultListener?.invoke(listOf(), result.second!!)
                return@launch
            }

            result.first?.let {
                logger.debug { "Order results: ${result.first?.size}" }

                val myTickets = myTicketRepository.convertOrderResultsToMyTickets(it)

                // Only a non-empty result clears the shared cart and saves the tickets. An empty
                // result still reaches the listener, with an empty list and no error.
                if (it.isNotEmpty()) {
                    shoppingCart.clearShoppingCart()
                    myTicketRepository.saveMyTickets(myTickets)
                }

                createOrderResultListener?.invoke(myTickets, null)
            }
        }
    }

    // Orders every cart item with the cart's voucher. It returns without a callback when not
    // logged in; an empty cart reports an empty result with an empty redirect URL and sends no
    // request.
    override fun purchaseShoppingCart() {
        if (loginParameters == null) return

        GlobalScope.launch(DefaultDispatcher) {
            if (shoppingCart.isEmpty()) {
                createOrderListener?.invoke(CreateOrderRequestResult(listOf(), ""))
                return@launch
            }

            logger.debug("ShoppingCart") { "Items: ${shoppingCart.shoppingCartItems.size}" }
            val shopBackend = shopBackend ?: return@launch

            // Builds one order request per cart item from the item's product.
            val orderRequests = shoppingCart.shoppingCartItems.map { it.product.generateOrder() }

            val provider = DefaultShopNetworkProvider(shopBackend)
            // The voucher is null when none was validated or when the last one checked was already
            // redeemed.
            val result = provider.createOrders(orderRequests, shoppingCart.voucher, loginParameters!!.accessToken)

            if (result.second != null) {
                createOrderError?.invoke(result.second!!)
                return@launch
            }

            result.first?.let {
                logger.debug { "Orders: ${result.first?.orders?.size}" }

                // Missing orders are treated as an empty list, which skips clearing the cart.
                val orderResults = it.orders ?: listOf()
                val redirectUrl = it.redirectUrl ?: ""
                val myTickets = myTicketRepository.convertOrderResultsToMyTickets(orderResults)

                // With a redirect URL the cart and stored tickets are left as they are. They are
                // cleared and saved only when there is no redirect and at least one order came
                // back; sendCreateOrderResultPayload is the other place that clears the cart.
                if (redirectUrl.isEmpty() && orderResults.isNotEmpty()) {
                    shoppingCart.clearShoppingCart()
                    myTicketRepository.saveMyTickets(myTickets)
                }

                val createOrderRequestResult = CreateOrderRequestResult(myTickets, redirectUrl)

                createOrderListener?.invoke(createOrderRequestResult)
            }

        }
    }

    // Checks against the trip-result catalogue with isDirectPurchase false. Both purchasability
    // checks return false when no validator matches the form's tariff.
    override fun isFromTripResultPurchasable(productDataForm: ProductDataForm): Boolean {
        return getOriginalProduct(productDataForm, originalTripResultsProductList, false) != null
    }

    override fun isDirectlyPurchasable(productDataForm: ProductDataForm): Boolean {
        return getOriginalProduct(productDataForm, originalProductList, true) != null
    }

    // Delegates the match to the tariff's validator; returns null when no validator's tariffKey
    // matches the form's tariff ignoring case.
    private fun getOriginalProduct(productDataForm: ProductDataForm, productList: List<Product>, isDirectPurchase: Boolean): Product? {
        return tariffValidators.findLast { it.tariffKey.equals(productDataForm.tariff, true) }?.getOriginalProduct(productDataForm, productList, isDirectPurchase)
    }

    // Synchronous. The form is checked against the trip-result catalogue, not the direct one, and
    // the validator reports through the listener.
    override fun validateProductDataForm(productDataForm: ProductDataForm) {
        val tariffValidator = tariffValidators.findLast { it.tariffKey.equals(productDataForm.tariff, true) }
        if (tariffValidator == null) {
            productDataFormValidationListener?.invoke(null, ProductDataFormError(ProductDataFormErrorCodes.NotValidTariff.code, "Tariff is not valid or available"))
            return
        }

        tariffValidator.validateProductDataForm(productDataForm, originalTripResultsProductList, productDataFormValidationListener)
    }

    // Fetches the trip-result catalogue with the same timestamp query as generateProductList and
    // prints the URL to standard output. On success the blueprints replace
    // tripResultsProductBlueprintList, while the caller sets the product cache.
    private suspend fun generateProductListForTripResults(): Pair<List<Product>?, BelteriaError?> {

        val url = productNaListUrl + "?_" + DateTime().secondsSince1970

        println("PRODUCT LIST URL: $url")

        val result = TripResultProductListRequest().run(url = url)

        val error = result.error()
        if (error == null && result.data != null) {
            tripResultsProductBlueprintList = result.data?.products ?: listOf()
            val products = generateTripResultProductListFromBlueprint()
            return Pair(products, null)
        }

        return Pair(null, error)
    }

    // Fetches the direct blueprints, replaces productBlueprintList and builds the products;
    // isExternal only changes option generation. Data that is null with no error returns a pair of
    // two nulls.
    private suspend fun generateProductList(isExternal: Boolean = false): Pair<List<Product>?, BelteriaError?> {
        val url = productDirectListUrl + "?_" + DateTime().secondsSince1970
        val result = DirectProductListRequest().run(url = url)

        logger.debug { "Product list loaded: ${result.data != null}" }

        val error = result.error()
        if (error == null && result.data != null) {
            productBlueprintList = result.data?.products ?: listOf()
            val products = generateProductListFromBlueprint(isExternal)
            return Pair(products, null)
        }

        return Pair(null, error)
    }

    // Builds Products from the trip-result blueprints and skips those outside their validity
    // window. Unlike the direct builder, it omits sort, category and the external-purchase flag,
    // and uses the local option generator.
    private fun generateTripResultProductListFromBlueprint(): List<Product> {
        if (tripResultsProductBlueprintList.isEmpty()) return listOf()

        val productList: MutableList<Product> = mutableListOf()

        // A blueprint is kept only when now is on or after validFrom and, if validUntil is set, on
        // or before it; both bounds are inclusive. Each comparison takes a fresh DateTime().
        tripResultsProductBlueprintList.forEach { blPrint ->
            if (!
                (DateTime().compareTo(blPrint.validFrom) >= 0 &&
                (blPrint.validUntil == null || DateTime().compareTo(blPrint.validUntil) <= 0))
            ) {
                return@forEach
            }

            // The from-price is always Price(0.0), because getFromPriceBasedOnChildren ignores its
            // blueprint. totalCredit defaults to 1 when absent, and missing text fields become
            // empty strings.
            val product = Product(
                blPrint.tariff,
                blPrint.efaId ?: "",
                blPrint.description ?: "",
                blPrint.name ?: "",
                blPrint.shortDescription ?: "",
                getFromPriceBasedOnChildren(blPrint),
                null,
                generateTripResultsProductOptions(blPrint, blPrint.configurableOptionsBlueprint),
                generateTripResultsProductOptions(blPrint, blPrint.customOptionsRequiredBlueprint),
                generateTripResultsProductOptions(blPrint, blPrint.customOptionsOptionalBlueprint),
                generateChildProducts(blPrint),
                blPrint.totalCredit ?: 1
            )

            // customProperties carries IsRelevantForContext only when that flag is true.
            product.customProperties = generateCustomProperties(blPrint)

            productList.add(product)
        }

        return productList
    }

    private fun generateProductListFromBlueprint(isExternal: Boolean = false): List<Product> {
        if (productBlueprintList.isEmpty()) return listOf()

        val productList: MutableList<Product> = mutableListOf()

        productBlueprintList.forEach { blPrint ->
            if (!
                (DateTime().compareTo(blPrint.validFrom) >= 0 &&
                        (blPrint.validUntil == null || DateTime().compareTo(blPrint.validUntil) <= 0))
            ) {
                return@forEach
            }

            // Required custom options are generated with areOptionsEnabled false, while
            // configurable and optional ones keep the default of true.
            val product = Product(
                blPrint.tariff,
                blPrint.efaId ?: "",
                blPrint.description ?: "",
                blPrint.name ?: "",
                blPrint.shortDescription ?: "",
                getFromPriceBasedOnChildren(blPrint),
                null,
                generateProductOptions(blPrint, blPrint.configurableOptionsBlueprint, isExternal),
                generateProductOptions(blPrint, blPrint.customOptionsRequiredBlueprint, isExternal, false),
                generateProductOptions(blPrint, blPrint.customOptionsOptionalBlueprint, isExternal),
                generateChildProducts(blPrint),
                blPrint.totalCredit ?: 1,
                null,
                null,
                blPrint.sort,
                generateProductCategory(blPrint),
                checkCanBePurchasedExternally(blPrint)
            )

            product.customProperties = generateCustomProperties(blPrint)

            productList.add(product)
        }

        return productList
    }

    // Reads the ExternalPurchase flag from the configurable options. A missing key, a null value
    // or any exception while parsing, such as a non-boolean value, gives false.
    private fun checkCanBePurchasedExternally(productBlueprint: ParentProductBlueprint): Boolean {
        return try {
            if (productBlueprint.configurableOptionsBlueprint?.containsKey("ExternalPurchase") == true) {
                val isExternalPurchase = productBlueprint.configurableOptionsBlueprint?.get("ExternalPurchase")?.jsonPrimitive?.boolean ?: false

                return isExternalPurchase
            }
            false
        } catch (e: Exception) {
            false
        }
    }

    // Builds a ProductCategory only when the blueprint has a category object; a missing Sort
    // becomes -1 and other missing fields become empty strings.
    private fun generateProductCategory(productBlueprint: ParentProductBlueprint): ProductCategory? {
        return productBlueprint.productCategoryBlueprint?.let { dict ->
            val sort = dict["Sort"]?.jsonPrimitive?.int ?: -1
            val tariff = dict["Tariff"]?.jsonPrimitive?.content ?: ""
            val description = dict["Description"]?.jsonPrimitive?.content ?: ""
            val tariffDisplay = dict["TariffDisplay"]?.jsonPrimitive?.content ?: ""
            val name = dict["Name"]?.jsonPrimitive?.content ?: ""
            ProductCategory(sort, tariff, tariffDisplay, description, name)
        }
    }

    // Maps each child blueprint one to one. The name fills two parameters and a missing price
    // becomes 0.0. The passenger count is the first entry of persons, or 1 when persons is null or
    // empty.
    private fun generateChildProducts(productBlueprint: ParentProductBlueprint): List<ChildProduct> {
        val list: MutableList<ChildProduct> = mutableListOf()

        productBlueprint.childProducts.forEach { child ->
            list.add(ChildProduct(
                child.efaId ?: "",
                child.description ?: "",
                child.name ?: "",
                child.shortDescription ?: "",
                child.priceLevels ?: listOf(),
                child.name ?: "",
                Price(child.price ?: 0.0),
                null,
                null,
                child.persons?.firstOrNull() ?: 1,
                null
            ))
        }


        return list
    }

    // Always returns a zero price, whatever the blueprint holds.
    private fun getFromPriceBasedOnChildren(blueprint: ParentProductBlueprint): Price {
        return Price(0.0)
    }

    // Only IsRelevantForContext is copied, and only when it is true; a false or absent flag yields
    // an empty JsonObject.
    private fun generateCustomProperties(blueprint: ParentProductBlueprint): JsonObject {
        val properties: MutableMap<String, Any> = mutableMapOf()

        if (blueprint.configurableOptionsBlueprint?.containsKey("IsRelevantForContext") == true) {
            val isRelevant = blueprint.configurableOptionsBlueprint?.getValue("IsRelevantForContext")?.jsonPrimitive?.boolean
            if (isRelevant == true) {
                properties["IsRelevantForContext"] = true
            }
        }

        return properties.toJsonObject()
    }

    // Option creation is delegated to the tariff's validator; a null option object or a tariff
    // without a validator yields an empty list.
    private fun generateProductOptions(
        blueprintObject: ParentProductBlueprint,
        blueprintListObject: JsonObject?,
        isExternal: Boolean = false,
        areOptionsEnabled: Boolean = true
    ): List<ProductOption<*>> {
        blueprintListObject ?: return mutableListOf()

        val tariffValidator = tariffValidators.findLast { it.tariffKey.equals(blueprintObject.tariff, true) }
        val list = tariffValidator?.generateProductOptions(blueprintObject, blueprintListObject, isExternal = isExternal, areOptionsEnabled = areOptionsEnabled)

        return list ?: mutableListOf()
    }

    // Builds trip-result options from blueprint keys, where each key's presence decides whether
    // its option is added and the order of the checks is the order of the list. For most keys a
    // JSON null adds the option with defaults, while an object value is checked for a Hidden flag.
    // Non-null values are cast to JsonObject, so a plain primitive there throws.
    private fun generateTripResultsProductOptions(blPrint: ParentProductBlueprint, blueprintListObject: JsonObject?): MutableList<ProductOption<out Any>> {
        blueprintListObject ?: return mutableListOf()

        val list: MutableList<ProductOption<out Any>> = mutableListOf()

        if (blueprintListObject.containsKey("AuthorizationRequired")) {
            // AuthorizationRequired is read as a boolean, not an object; only true adds the
            // authorization option.
            if (blueprintListObject.getValue("AuthorizationRequired").jsonPrimitive.boolean) {
                list.add(AuthorizationPermissionProductionOption())
            }
        }

        if (blueprintListObject.containsKey("PriceLevel")) {
            val priceLevel = blueprintListObject.get("PriceLevel")
            if (priceLevel is JsonNull) {
                list.add(PriceLevelProductionOption(mutableListOf()))
            } else {
                // An object without Hidden, or with Hidden false, still adds the option: {} and
                // {"Hidden": false} show it, while {"Hidden": true} hides it.
                val hidden = (priceLevel as JsonObject?)?.get("Hidden")?.jsonPrimitive?.boolean ?: false
                if (!hidden)
                    list.add(PriceLevelProductionOption(mutableListOf()))
            }
        }


        //NumberOfPersons
        if (blueprintListObject.containsKey("Persons")) {
            // The selectable passenger counts are the distinct first persons entries of the
            // children, in ascending order. Children with persons [2], [1], [2] give [1, 2], and
            // children with null persons are skipped.
            val numberOfPersons = blPrint.childProducts.mapNotNull { it.persons?.first() }.distinct().sorted()
            list.add(PassengerCountProductOption(numberOfPersons))
        }

        //OriginStop
        if (blueprintListObject.containsKey("OriginStop")) {
            if (blueprintListObject.get("OriginStop") is JsonNull) {
                list.add(StartStopProductOption())
            } else {
                // Stops follow a stricter rule than price levels: an object is shown only when it
                // contains Hidden and Hidden is not true, so {} hides the stop while {"Hidden":
                // false} shows it. A Filter object is copied into the option as a string map.
                val startStop = blueprintListObject.get("OriginStop") as JsonObject?
                val shouldDisplay = startStop == null || (startStop.containsKey("Hidden") && startStop.get("Hidden")?.jsonPrimitive?.boolean != true)
                if (shouldDisplay) {
                    list.add(StartStopProductOption().apply {
                        ((startStop?.get("Filter")) as JsonObject?)?.let { filter = it.toStringMap() }
                    })
                }
            }
        }

        if (blueprintListObject.containsKey("DestinationStop")) {
            if (blueprintListObject.get("DestinationStop") is JsonNull) {
                list.add(EndStopProductOption())
            } else {
                // Uses the same display rule as OriginStop, but copies no Filter for the
                // destination.
                val endStop = blueprintListObject.get("DestinationStop") as JsonObject?
                val shouldDisplay = endStop == null || (endStop.containsKey("Hidden") && endStop.get("Hidden")?.jsonPrimitive?.boolean != true)
                if (shouldDisplay) {
                    list.add(EndStopProductOption())
                }
            }
        }

        //dateTime
        if (blueprintListObject.containsKey("ValidFrom")) {
            // Any ValidFrom key, whatever its value, adds a date-time option fixed to the moment
            // the catalogue is built.
            list.add(DateTimeProductOption.createFixedDateAndTime(fixedDate = DateTime(), fixedTime = DateTime()))
        }

        if (blueprintListObject.containsKey("RelationId")) {
            val relationIdValue = blueprintListObject.get("RelationId")
            if (relationIdValue is JsonNull) {
                list.add(RelationIdValueProductionOption())
            } else {
                val hidden = (relationIdValue as JsonObject?)?.get("Hidden")?.jsonPrimitive?.boolean ?: false
                if (!hidden)
                    list.add(RelationIdValueProductionOption())
            }
        }

        //OriginZone
        if (blueprintListObject.containsKey("OriginZoneName")) {
            val originZoneName = blueprintListObject.get("OriginZoneName")
            if (originZoneName is JsonNull) {
                list.add(OriginZoneNameProductOption())
            } else {
                val hidden = (originZoneName as JsonObject?)?.get("Hidden")?.jsonPrimitive?.boolean ?: false
                if (!hidden)
                    list.add(OriginZoneNameProductOption())
            }
        }

        if (blueprintListObject.containsKey("OriginZoneId")) {
            val originZoneId = blueprintListObject.get("OriginZoneId")

            if (originZoneId is JsonNull) {
                list.add(OriginZoneIdProductOption())
            } else {
                val hidden = (originZoneId as JsonObject?)?.get("Hidden")?.jsonPrimitive?.boolean ?: false
                if (!hidden)
                    list.add(OriginZoneIdProductOption())
            }
        }

        //DestinationZone
        if (blueprintListObject.containsKey("TargetZoneName")) {
            val targetZoneName = blueprintListObject.get("TargetZoneName")
            if (targetZoneName is JsonNull) {
                list.add(TargetZoneNameProductOption())
            } else {
                val hidden = (targetZoneName as JsonObject?)?.get("Hidden")?.jsonPrimitive?.boolean ?: false
                if (!hidden)
                    list.add(TargetZoneNameProductOption())
            }
        }

        if (blueprintListObject.containsKey("TargetZoneId")) {
            val targetZoneId = blueprintListObject.get("TargetZoneId")
            if (targetZoneId is JsonNull) {
                list.add(TargetZoneIdProductOption())
            } else {
                val hidden = (targetZoneId as JsonObject?)?.get("Hidden")?.jsonPrimitive?.boolean ?: false
                if (!hidden)
                    list.add(TargetZoneIdProductOption())
            }
        }

        //EavCode
        if (blueprintListObject.containsKey("EavCode")) {
            list.add(EavCodeProductOption())
        }

        //PriceLevelCode
        if (blueprintListObject.containsKey("PriceLevelCode")) {
            val priceLevelCode = blueprintListObject.get("PriceLevelCode")
            // The option is added only when the value is present and not JSON null; its string
            // content serves both as the value and as the last constructor argument.
            if (priceLevelCode != null && priceLevelCode !is JsonNull) {
                val level = blueprintListObject.get("PriceLevelCode")?.jsonPrimitive?.content
                list.add(PriceLevelCodeProductOption(PriceLevelCodeProductOption.key, level, true, false, false, level))
            }
        }

        //zone
        if (blueprintListObject.containsKey("AreaChoice")) {
            // Unlike PriceLevelCode, AreaChoice is added without a null check, using the
            // primitive's content as the preset zone id.
            val zoneId = blueprintListObject.get("AreaChoice")?.jsonPrimitive?.content
            list.add(AreaChoiceProductOption(AreaChoiceProductOption.key, zoneId, true, false, false, zoneId))
        }

        // The remaining keys add their options on presence alone, without reading the value.
        if (blueprintListObject.containsKey("ProductNumber")) {
            list.add(ProductNumberProductOption())
        }

        if (blueprintListObject.containsKey("RouteAreas")) {
            list.add(RouteAreasProductOption())
        }

        if (blueprintListObject.containsKey("TicketHolder")) {
            list.add(PassengerInfoProductOption())
        }


        if (blueprintListObject.containsKey("ExtraTariffArea")) {
            list.add(ExtraTariffAreasProductOption())
        }

        return list
    }
}
