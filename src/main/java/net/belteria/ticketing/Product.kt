/*
 * Represents a purchasable product with its option lists and child variants, checks whether the
 * current option values allow purchase, compares products, and turns a product into a shop Order.
 * Products are serialized through the shared jsonTicketingParserEncodingDefaults encoder.
 * generateOrder looks up options by key through searchForProductOption and passes them to the
 * helper functions below, which build the date string, the validity code, the user map and the
 * purchase ticket detail. The active child product supplies the id, price, VAT and quota fields,
 * and the product's own name is used when no child is active.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import net.belteria.ticketing.data.TicketDetail
import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging
import net.belteria.common.util.DateTime
import net.belteria.ticketing.data.shop.Order
import net.belteria.ticketing.data.shop.PurchaseTicketDetail
import net.belteria.ticketing.extension.searchForProductOption

/**
 * The var fields (actualPrice, mainTicketDetail, activeChildProduct, isFavourite) are changed
 * after construction, and generateOrder reads activeChildProduct and mainTicketDetail at the
 * moment it is called.
 */
@Serializable
data class Product(
    val tariff: String? = "",
    val efaId: String = "",
    val description: String = "",
    val name: String = "",
    val shortDescription: String = "",
    val fromPrice: Price? = null,
    var actualPrice: Price? = null,
    val configurableOptions: List<ProductOption<*>>,
    val customRequiredOptions: List<ProductOption<*>>,
    val customOptionalOptions: List<ProductOption<*>>,
    val childProducts: List<ChildProduct>,
    val totalCredit: Int = 1,
    var mainTicketDetail: TicketDetail? = null,
    var activeChildProduct: ChildProduct? = null,
    val sort: Int = -1,
    val productCategory: ProductCategory? = null,
    val canBePurchasedExternally: Boolean = false,
    var isFavourite: Boolean = false,
) {
    // Serialized, but not part of equals/hashCode/toString/copy
    var customProperties: JsonObject = JsonObject(emptyMap())

    /**
     * Uses the same shared encoder as fromJson, so a product encoded here can be decoded back with
     * fromJson.
     */
    fun toJson() = jsonTicketingParserEncodingDefaults.encodeToString(this)

    companion object {
        fun fromJson(str: String) =
            jsonTicketingParserEncodingDefaults.decodeFromString<Product>(str)
    }

    // internal

    internal fun allProductOptions() =
        listOf(configurableOptions, customRequiredOptions, customOptionalOptions).flatten()
}

/**
 * Shared by the validation debug output in isPurchasable and by generateOrder.
 */
private val logger = Logging.logger("Product")

/**
 * Compares the lists element by element at matching indices with isEqualForChecking, so the same
 * options in a different order count as unequal.
 */
fun List<ProductOption<*>>.deepEquals(other: List<ProductOption<*>>) : Boolean {

    if (this.isEmpty() && other.isEmpty()) return true
    if (this.size != other.size) return false
    return this.withIndex().all { (i, v) -> v.isEqualForChecking(other[i]) }
}

/**
 * Returns true only when every option in all three lists reports itself valid.
 */
fun Product.isPurchasable(): Boolean {

    // none is true when no option is invalid, so an empty configurable list passes.
    val orderableOptions =
        this.configurableOptions.none {
            val cur = !it.isProductOptionValid()
            logger.debug { "Product Validation: $it value:$cur" }
            cur
        }

    val mandatoryAndEnabledOptions =
        if (orderableOptions) {
            // Required options are switched on only after all configurable options pass; this
            // changes the options themselves, not a copy of them.
            this.customRequiredOptions.forEach { it.isEnabled = true }
            this.customRequiredOptions.none {
                val cur = !it.isProductOptionValid()
                logger.debug { "Product Validation: $it value:$cur" }
                cur
            }
        } else {
            // When any configurable option fails, the required options are neither enabled nor
            // checked.
            false
        }

    // Optional options are checked whatever the earlier results were, so their debug lines are
    // always logged.
    val validProductOptions =
        this.customOptionalOptions.none {
            val cur = !it.isProductOptionValid()
            logger.debug { "Product Validation: $it value:$cur" }
            cur
        }

    return orderableOptions && mandatoryAndEnabledOptions && validProductOptions
}

/**
 * Only efaId, name, fromPrice and the joined option lists are compared; prices, child products and
 * other fields are ignored, and null is never equal.
 */
fun Product.isEqualForChecking(other: Product?) : Boolean {

    if (other == null) return false
    if (this.efaId != other.efaId) return false
    if (this.name != other.name) return false
    if (this.fromPrice != other.fromPrice) return false
    return this.allProductOptions().deepEquals(other.allProductOptions())
}

fun Product.generateOrder(): Order {
    // The StartStop option provides both the origin id and a display string "name, placeName"; a
    // missing placeName leaves a trailing ", ".
    val startStop = this.searchForProductOption<StartStopProductOption>("StartStop")
    val start = startStop?.actualData?.id
    val destination =
        if (startStop != null) startStop.actualData?.name + ", " + (startStop.actualData?.placeName ?: "") else null

    val requestedDateTime = this.searchForProductOption<DateTimeProductOption>("DateTime")

    val priceLevel = this.searchForProductOption<PriceLevelProductionOption>("PriceLevel")

    val passengerInfo = this.searchForProductOption<PassengerInfoProductOption>("PassengerInfo")

    val eavCode = this.searchForProductOption<EavCodeProductOption>("EavCode")

    val productNumber = this.searchForProductOption<ProductNumberProductOption>("ProductNumber")


    val relationIdTicketProduct =
        this.searchForProductOption<RelationIdTicketProductProductOption>("RelationIdTicketProduct")

    val relationIdValue =
        this.searchForProductOption<RelationIdValueProductionOption>("RelationIdValue")


    val originalZoneId = this.searchForProductOption<OriginZoneIdProductOption>("OriginZoneId")
    val originalZoneName = this.searchForProductOption<OriginZoneNameProductOption>("OriginZoneName")


    val targetZoneId = this.searchForProductOption<TargetZoneIdProductOption>("TargetZoneId")
    val targetZoneName = this.searchForProductOption<TargetZoneNameProductOption>("TargetZoneName")

    val areaChoiceOption = this.searchForProductOption<AreaChoiceProductOption>("AreaChoice")


    // The productID is used only when the ProductNumber option carries non-empty data; otherwise
    // the order's productNumber is "".
    val productID = this.mainTicketDetail?.properties?.get("productID")
    logger.debug { "RequestedDataTime: ${requestedDateTime}" }
    logger.debug { "GenerateOrder Product: ${this}" }

    // Copies the mutable property once, so every order field below reads the same child product.
    val childProduct = activeChildProduct

    // Quota fields apply only to multi-credit products: totalCredit 5 gives allowedQuota 5 and the
    // child's useQuota (or 1), while totalCredit 1 gives 0 for both.
    val order = Order(
        ticketId = childProduct?.efaId,
        ticket = childProduct?.name ?: this.name,
        tariff = this.tariff?.lowercase(),
        origin = start ?: "",
        originName = destination ?: "",
        areaNumber = childProduct?.areaNumber,
        dateTime = generateDateTime(requestedDateTime),
        price = childProduct?.price?.total,
        vatRate = childProduct?.ticketDetail?.taxPercent,
        allowedQuota = if (this.totalCredit > 1) this.totalCredit else 0,
        useQuota = if (this.totalCredit > 1) childProduct?.useQuota ?: 1 else 0,
        priceLevel = priceLevel?.actualData?.value ?: "",
        ticketClass = this.efaId,
        eavCode = eavCode?.actualData ?: "",
        timeValidity = genereateTimeValidity(childProduct?.ticketDetail?.timeValidity),
        purchaseUser = generateUserMap(passengerInfo),
        productNumber = if (productNumber?.actualData.isNullOrEmpty()) "" else productID,
        purchaseTicketDetail = generatePurchaseTicketDetail(this),
        zoneName = originalZoneName?.actualData ?: "",
        zone = originalZoneId?.actualData ?: "",
        targetZone = targetZoneId?.actualData ?: "",
        targetZoneName = targetZoneName?.actualData ?: "",
        areaChoice = areaChoiceOption?.actualData ?: ""
    )
    println("Created Order: $order")
    return order
}

/**
 * Returns "" when the option or its data is missing. Example: a FIXED_TIME request 1000 seconds in
 * the past returns the current time, while one 600 seconds in the past falls through to
 * orderDateTime.
 */
fun generateDateTime(requestedDateTime: DateTimeProductOption?): String {
    if (requestedDateTime?.actualData == null) return ""
    if (requestedDateTime.type == DateTimeProductOption.Type.FIXED_TIME || requestedDateTime.type == DateTimeProductOption.Type.MONTH_YEAR) {
        val now = DateTime()
        // a requested time more than 900 seconds in the past is replaced by the current time
        if (now > requestedDateTime.actualData!!) {
            if (now.secondsSince1970 - requestedDateTime.actualData!!.secondsSince1970 > 900) {
                return DateTime().toString()
            }
        }
    }
    // Other types and recent requests use orderDateTime rather than actualData, and fall back to
    // the current time when orderDateTime is null.
    return requestedDateTime.orderDateTime?.toString() ?: DateTime().toString()
}

/**
 * Turns the validity name into a numeric code, for example "MONTH" gives 5. Null and unknown names
 * give 0, the same code as "OTHER_VALIDITYTIME".
 */
fun genereateTimeValidity(timeValidity: String?): Int {
    return when (timeValidity) {
        "SINGLE" -> 1
        "DAY" -> 3
        "WEEK" -> 4
        "YEAR" -> 7
        "MONTH" -> 5
        "OTHER_VALIDITYTIME" -> 0
        "HALFYEAR" -> 6
        "MULTIPLE" -> 2
        else -> 0
    }

}

/**
 * Returns null when neither area list ends up set. Example: non-empty extra tariff areas with no
 * route areas give a detail that carries only tariffAreas.
 */
fun generatePurchaseTicketDetail(product: Product): PurchaseTicketDetail? {
    val ticketDetail = PurchaseTicketDetail()
    val extraTariffAreas = product.searchForProductOption<ExtraTariffAreasProductOption>("ExtraTariffAreas")
    extraTariffAreas?.let {
        // Assigns only non-empty lists, so empty option data leaves the detail's own default in
        // place.
        if (!it.actualData.isNullOrEmpty()) ticketDetail.tariffAreas = it.actualData!!
    }
    val routeAreas = product.searchForProductOption<RouteAreasProductOption>("RouteAreas")
    routeAreas?.let {
        if (!it.actualData.isNullOrEmpty()) ticketDetail.routeAreas = it.actualData ?: listOf()
    }

    return if (ticketDetail.routeAreas.isNullOrEmpty() && ticketDetail.tariffAreas.isNullOrEmpty()) null else ticketDetail
}

/**
 * Returns null when the option or its data is missing. Otherwise it returns a map with four fixed
 * keys, where absent values become "" and gender becomes "m", "f" or "".
 */
fun generateUserMap(passengerInfoProductOption: PassengerInfoProductOption?): MutableMap<String, String>? {
    if (passengerInfoProductOption?.actualData == null) return null
    return hashMapOf(
        "LastName" to (passengerInfoProductOption.actualData?.lastName ?: ""),
        "FirstName" to (passengerInfoProductOption.actualData?.firstName ?: ""),
        "Dob" to (passengerInfoProductOption.actualData?.birthDate?.toString() ?: ""),
        "Gender" to (when (passengerInfoProductOption.actualData?.gender) {
            Gender.MALE -> "m"
            Gender.FEMALE -> "f"
            else -> ""
        })
    )
}
