/*
 * Prepares products of the "WTB" tariff for sale and rebuilds them from outside sources.
 * generateProductOptions turns blueprint JSON into the product's option list. validateProduct then
 * fills relation, area, price-level, EAV and product-number options from ticket details fetched
 * through DefaultTicketingEfaNetworkProvider. setUpActiveChildProduct fetches the final detail and
 * price into activeChildProduct and mainTicketDetail, so it relies on validateProduct having set
 * activeChildProduct first. All state is shared through the Product being passed in, whose options
 * and child product are changed in place. The data-form, credit-ticket and repurchase paths find
 * the matching product and return a copy with a rebuilt option list.
 */
package net.belteria.ticketing.validator

import java.util.Locale

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

import net.belteria.common.error.BelteriaError
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601Formatter
import net.belteria.efa.model.EFA
import net.belteria.ticketing.ChildProduct
import net.belteria.ticketing.DateTimeProductOption
import net.belteria.ticketing.EavCodeProductOption
import net.belteria.ticketing.ExtraTariffAreasProductOption
import net.belteria.ticketing.PassengerCountProductOption
import net.belteria.ticketing.PassengerInfoProductOption
import net.belteria.ticketing.Price
import net.belteria.ticketing.PriceLevel
import net.belteria.ticketing.PriceLevelCodeProductOption
import net.belteria.ticketing.PriceLevelProductionOption
import net.belteria.ticketing.Product
import net.belteria.ticketing.ProductNumberProductOption
import net.belteria.ticketing.ProductOption
import net.belteria.ticketing.RelationIdTicketTypeProductionOption
import net.belteria.ticketing.RelationIdValueProductionOption
import net.belteria.ticketing.RouteAreasProductOption
import net.belteria.ticketing.StartStopProductOption
import net.belteria.ticketing.blueprint.ParentProductBlueprint
import net.belteria.ticketing.data.LoginParameters
import net.belteria.ticketing.data.ProductDataForm
import net.belteria.ticketing.data.RelationArea
import net.belteria.ticketing.data.TicketStop
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.PurchasedMyTicket
import net.belteria.ticketing.error.ProductDataFormError
import net.belteria.ticketing.error.ProductDataFormErrorCodes
import net.belteria.ticketing.error.TicketingError
import net.belteria.ticketing.error.TicketingErrorCodes
import net.belteria.ticketing.extension.add
import net.belteria.ticketing.extension.searchForProductOption
import net.belteria.ticketing.extension.toStringMap
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.provider.network.DefaultTicketingEfaNetworkProvider

/**
 * Open validator for one tariff; every product lookup below matches a product by efaId and by
 * tariff equal to tariffKey, ignoring case.
 */
open class WTBTariffValidator : TariffValidator() {
    /**
     * Compared with equals(..., true), so a product tariff of "wtb" or "Wtb" also matches.
     */
    override val tariffKey: String = "WTB"

    /**
     * A direct purchase takes the full relation setup; any other purchase only refreshes the area
     * options. Both branches need a non-null efaBackend, because the !! throws a
     * NullPointerException otherwise.
     */
    override suspend fun validateProduct(
        product: Product,
        isDirectPurchase: Boolean,
        personalizationBackend: PersonalizationBackend?,
        efaBackend: EFA?,
        loginParameters: LoginParameters?
    ): BelteriaError? = if (isDirectPurchase)
            /**
             * May return early after only loading ticket types; see setUpRelationIdProductOption
             * for the call sequence a caller has to repeat.
             */
            setUpRelationIdProductOption(product, efaBackend!!)
        else
            setUpExtraTariffItems(product, efaBackend!!)

    /**
     * Runs in two rounds for a ticket-type relation. The first call sees an empty
     * availableDataList, loads the ticket types and returns without touching anything else. A
     * later call, after a ticket type has been chosen into actualData, fetches its details and
     * fills the dependent options. Unless the first-round return was taken, a RelationIdValue
     * option is then resolved with a second detail request. The result is null when no
     * RelationIdValue option exists.
     */
    private suspend fun setUpRelationIdProductOption(product: Product, efaBackend: EFA): BelteriaError? {

        // Each "as T?" cast throws a ClassCastException if the option stored under that key has a
        // different type; an absent option gives null.
        val relationOption = product.searchForProductOption("RelationIdTicketType") as RelationIdTicketTypeProductionOption?
        val dateTimeOption = product.searchForProductOption("DateTime") as DateTimeProductOption?

        if (relationOption != null) {
            // An empty list means the ticket types have not been loaded yet. The return below
            // skips the RelationIdValue step for this call.
            if (relationOption.availableDataList.isEmpty()) {
                // The booking scheme is the "TicketType" string taken from the blueprint when the
                // option was generated.
                val bookingScheme = relationOption.type
                // Lowercased with Locale.ROOT, so "WTB" becomes "wtb" whatever the device locale.
                // The detail request further down sends the tariff unchanged.
                val tariff = product.tariff?.lowercase(Locale.ROOT) ?: ""
                // Without a DateTime option, the lookup uses a freshly constructed DateTime().
                val tripDateTime = dateTimeOption?.orderDateTime ?: DateTime()
                val (data, error) = DefaultTicketingEfaNetworkProvider(efaBackend).requestTicketType(tariff, tripDateTime, bookingScheme)
                if (error != null) return error
                // If both data and error are null, the list stays empty, so the next call fetches
                // the ticket types again.
                data?.let { details ->
                    relationOption.availableDataList = details
                }
                return null
            } else if (relationOption.actualData != null) {

                // The id of the chosen ticket type's first relation key; it stays null when there
                // are no keys and is passed on as is.
                val stopId = relationOption.actualData?.relationKeys?.firstOrNull()?.id

                val tariff = product.tariff ?: ""
                // The detail request uses the chosen ticket type's own id, not product.efaId.
                val efaId = relationOption.actualData?.id ?: ""

                val tripDateTime = dateTimeOption?.orderDateTime ?: DateTime()
                val (parentTicketDetail, error) = DefaultTicketingEfaNetworkProvider(efaBackend).requestTicketDetails(
                    tariff,
                    efaId,
                    tripDateTime,
                    stopId
                )
                if (error != null) return error

                (product.searchForProductOption("EavCode") as EavCodeProductOption?)?.run {
                    if (relationOption.actualData != null) {
                        this.actualData = relationOption.actualData!!.properties["EAV Kode"]
                    }
                }

                (product.searchForProductOption("ExtraTariffAreas") as ExtraTariffAreasProductOption?)?.run {
                    // Only non-empty scope areas overwrite the option, so an earlier value
                    // survives when the detail has none.
                    val scopeAreas: List<String>? = parentTicketDetail?.relationKeys?.firstOrNull()?.scopeAreas
                    if (!scopeAreas.isNullOrEmpty()) {
                        this.actualData = scopeAreas
                    }
                }

                (product.searchForProductOption("RouteAreas") as RouteAreasProductOption?)?.run {
                    val areas: List<RelationArea>? = parentTicketDetail?.relationKeys?.firstOrNull()?.areas
                    if (!areas.isNullOrEmpty()) {
                        this.actualData = areas
                    }
                }

                (product.searchForProductOption("ProductNumber") as ProductNumberProductOption?)?.run {
                    if (parentTicketDetail != null) {
                        // A present detail without a "productID" property sets the option to an
                        // empty string; a null detail leaves it untouched.
                        this.actualData = parentTicketDetail.properties["productID"] ?: ""
                    }
                }

                (product.searchForProductOption("PriceLevel") as PriceLevelProductionOption?)?.run {
                    val priceLevel = parentTicketDetail?.priceLevel?.let { PriceLevel(it) }
                    // A fixed price level is left as configured; otherwise the fetched level
                    // becomes the only choice, and a missing level leaves none, so validation fails.
                    if (!this.isFixed) {
                        this.actualData = priceLevel
                        this.availablePriceLevels = listOfNotNull(priceLevel)
                    }
                    // The child product is created only when a PriceLevel option exists.
                    // setUpActiveChildProduct later reads its efaId and areaNumber. A null stopId
                    // becomes "".
                    product.activeChildProduct = ChildProduct(efaId = relationOption.actualData?.id!!, areaNumber = stopId ?: "")
                }
            }
        }

        // The label lets the nested PriceLevel block read this RelationIdValue option's actualData
        // through this@relationValue.
        return (product.searchForProductOption("RelationIdValue") as RelationIdValueProductionOption?)?.run relationValue@{
            // Area number precedence is activeChildProduct.areaNumber if not null, then the main
            // detail's first key id, then the selected value's id. For example, an areaNumber of
            // "" set above still wins over a main id of "5", because only null falls through.
            var areaNumber = product.mainTicketDetail?.relationKeys?.firstOrNull()?.id
            if (product.activeChildProduct?.areaNumber != null) {
                areaNumber = product.activeChildProduct?.areaNumber
            } else {
                if (areaNumber == null) areaNumber = actualData?.id
            }

            val tariff = product.tariff ?: ""
            // Unlike the ticket-type branch, this request uses the parent product's efaId.
            val efaId = product.efaId
            val tripDateTime = dateTimeOption?.orderDateTime ?: DateTime()
            val (activeChildProductDetail, error) = DefaultTicketingEfaNetworkProvider(efaBackend).requestTicketDetails(
                tariff,
                efaId,
                tripDateTime,
                areaNumber
            )
            // The return leaves setUpRelationIdProductOption itself, because run is inline, and
            // hands the network error to the caller.
            if (error != null) return error

            (product.searchForProductOption("ExtraTariffAreas") as ExtraTariffAreasProductOption?)?.run {
                val scopeAreas: List<String>? = activeChildProductDetail?.relationKeys?.firstOrNull()?.scopeAreas
                // The child detail's scope areas take precedence. The main ticket detail's areas
                // are used only when the child's are null, and nothing is written when both are
                // null or empty.
                val orgScopeAreas: List<String>? = product.mainTicketDetail?.relationKeys?.firstOrNull()?.scopeAreas
                if (!scopeAreas.isNullOrEmpty() || !orgScopeAreas.isNullOrEmpty()) {
                    this.actualData = scopeAreas ?: orgScopeAreas
                }
            }

            (product.searchForProductOption("RouteAreas") as RouteAreasProductOption?)?.run {
                // This step has no fallback to mainTicketDetail, unlike setUpExtraTariffItems.
                val areas: List<RelationArea>? = activeChildProductDetail?.relationKeys?.firstOrNull()?.areas
                if (!areas.isNullOrEmpty()) {
                    this.actualData = areas
                }
            }

            (product.searchForProductOption("ProductNumber") as ProductNumberProductOption?)?.run {
                if (activeChildProductDetail != null) {
                    this.actualData = activeChildProductDetail.properties["productID"] ?: ""
                }
            }

            (product.searchForProductOption("PriceLevel") as PriceLevelProductionOption?)?.run {
                val priceLevel = activeChildProductDetail?.priceLevel?.let { PriceLevel(it) }
                // As in the ticket-type branch, a fixed price level is left as configured.
                if (!this.isFixed) {
                    this.actualData = priceLevel
                    this.availablePriceLevels = listOfNotNull(priceLevel)
                }

                // The child's areaNumber is the selected value's id, which may differ from the
                // areaNumber sent in the request above. It is again set only when a PriceLevel
                // option exists.
                product.activeChildProduct =
                    ChildProduct(efaId = product.efaId, areaNumber = this@relationValue.actualData?.id ?: "")
            }
            // Null signals success to validateProduct.
            null
        }
    }

    /**
     * The non-direct path refreshes only ExtraTariffAreas and RouteAreas from one detail request.
     * It leaves price level, product number and activeChildProduct alone. Without a
     * RelationIdValue option it does nothing and returns null.
     */
    private suspend fun setUpExtraTariffItems(product: Product, efaBackend: EFA): BelteriaError? =
        (product.searchForProductOption("RelationIdValue") as RelationIdValueProductionOption?)?.run {
            // Used as the area number when no active child product area is set.
            val mainScopeId = product.mainTicketDetail?.relationKeys?.firstOrNull()?.id

            val tripDateTime = (product.searchForProductOption("DateTime") as DateTimeProductOption?)?.run {
                this.orderDateTime
            } ?: DateTime()
            // Area precedence here is the child product's areaNumber, then the main detail's first
            // key id; both null sends null.
            val (activeChildProductDetail, error) = DefaultTicketingEfaNetworkProvider(efaBackend).requestTicketDetails(
                product.tariff ?: "",
                product.efaId,
                tripDateTime,
                product.activeChildProduct?.areaNumber ?: mainScopeId
            )
            // A non-local return out of setUpExtraTariffItems that passes the request error on.
            if (error != null) return error

            (product.searchForProductOption("ExtraTariffAreas") as ExtraTariffAreasProductOption?)?.run {
                val scopeAreas: List<String>? = activeChildProductDetail?.relationKeys?.firstOrNull()?.scopeAreas
                val orgScopeAreas: List<String>? = product.mainTicketDetail?.relationKeys?.firstOrNull()?.scopeAreas
                if (!scopeAreas.isNullOrEmpty() || !orgScopeAreas.isNullOrEmpty()) {
                    this.actualData = scopeAreas ?: orgScopeAreas
                }
            }

            (product.searchForProductOption("RouteAreas") as RouteAreasProductOption?)?.run {
                val areas: List<RelationArea>? = activeChildProductDetail?.relationKeys?.firstOrNull()?.areas
                val orgAreas: List<RelationArea>? = product.mainTicketDetail?.relationKeys?.firstOrNull()?.areas
                // Route areas fall back to the main ticket detail's areas in the same way as the
                // scope areas above.
                if (!areas.isNullOrEmpty() || !orgAreas.isNullOrEmpty()) {
                    this.actualData = areas ?: orgAreas
                }
            }

            // Null is the success result of the run block.
            null
        }

    /**
     * Does work only for direct purchases. For a ticket-type relation, it fetches details for the
     * child product that validateProduct built, copies the EAV code, rejects a mismatching fixed
     * price level and stores the price and detail. A RelationIdValue option then triggers a second
     * request without an area number, which overwrites activeChildProduct and mainTicketDetail
     * again. The result is null when there is no RelationIdValue option, even if the first part
     * ran.
     */
    override suspend fun setUpActiveChildProduct(
        product: Product,
        isDirectPurchase: Boolean,
        efaBackend: EFA?
    ): BelteriaError? {
        val relationOption =
            product.searchForProductOption("RelationIdTicketType") as RelationIdTicketTypeProductionOption?
        val eavOption =
            product.searchForProductOption("EavCode") as EavCodeProductOption?
        val priceOption =
            product.searchForProductOption("PriceLevel") as PriceLevelProductionOption?
        val dateTimeOption =
            product.searchForProductOption("DateTime") as DateTimeProductOption?

        if (relationOption != null && isDirectPurchase) {
            val tariff = product.tariff ?: ""
            // An empty efaId is sent when no child product exists yet.
            val efaId = product.activeChildProduct?.efaId ?: ""
            val tripDateTime = dateTimeOption?.orderDateTime ?: DateTime()
            val areaNumber = product.activeChildProduct?.areaNumber
            // Throws a NullPointerException here if efaBackend is null.
            val (detail, error) = DefaultTicketingEfaNetworkProvider(efaBackend!!).requestTicketDetails(
                tariff,
                efaId,
                tripDateTime,
                areaNumber
            )
            if (error != null) {
                return error
            }

            // The EAV code is refreshed from the chosen ticket type, just as in
            // setUpRelationIdProductOption.
            if (eavOption != null && relationOption.actualData != null) {
                eavOption.actualData =
                    relationOption.actualData!!.properties["EAV Kode"]
            }
            val priceLevel = detail?.priceLevel?.let { PriceLevel(it) }
            // Only a fixed price level is checked. If it is not equal to the fetched level, or the
            // detail has no level while the fixed one is set, the call fails with
            // NotValidCombination and an empty message.
            if (priceOption != null && priceOption.isFixed && priceOption.actualData != priceLevel) {
                return TicketingError(
                    TicketingErrorCodes.NotValidCombination.code,
                    ""
                )
            }
            // copy on a null activeChildProduct yields null, so the price is stored only if
            // validateProduct created the child first. A missing priceBrutto gives a price of 0.0.
            product.activeChildProduct = product.activeChildProduct?.copy(
                name = product.name,
                price = Price(detail?.priceBrutto ?: 0.0),
                ticketDetail = detail
            )
            // The main detail gets a copy of the fetched detail, while the RelationIdValue branch
            // below stores the detail object itself.
            product.mainTicketDetail = detail?.copy()
        }

        return (product.searchForProductOption("RelationIdValue") as RelationIdValueProductionOption?)?.run {
            // A non-local return: non-direct purchases need no final detail and succeed at once.
            if (!isDirectPurchase) return null
            val tariff = product.tariff ?: ""
            val efaId = product.activeChildProduct?.efaId ?: ""
            val tripDateTime = dateTimeOption?.orderDateTime ?: DateTime()
            // No area number is passed, so this request is made for the child's efaId alone.
            val (detail, error) = DefaultTicketingEfaNetworkProvider(efaBackend!!).requestTicketDetails(
                tariff,
                efaId,
                tripDateTime
            )
            // A request error is returned before anything on the product changes.
            if (error != null) return error
            product.activeChildProduct = product.activeChildProduct?.copy(
                name = product.name,
                price = Price(detail?.priceBrutto ?: 0.0),
                ticketDetail = detail
            )
            // Replaces any main detail set by the ticket-type branch above.
            product.mainTicketDetail = detail
            null
        }
    }

    /**
     * Builds options in a fixed order: relation, price level, start stop, date, EAV, product
     * number, route areas, extra tariff areas, passenger info. A prefilled option replaces the
     * generated one for RelationIdTicketType, RelationIdValue, PriceLevel, StartStop, DateTime and
     * PassengerInfo. Because apply binds to the generated option, a prefilled one keeps its own
     * isEnabled. EavCode, ProductNumber, RouteAreas and ExtraTariffAreas are always built new.
     */
    override fun generateProductOptions(
        blueprintObject: ParentProductBlueprint,
        blueprintListObject: JsonObject,
        prefilledProductOptions: Map<String, ProductOption<Any>>,
        isExternal: Boolean,
        areOptionsEnabled: Boolean
    ): List<ProductOption<*>> {
        val productOptions: MutableList<ProductOption<*>> = ArrayList()

        // Each RelationId key is accepted in capitalized or lowercase spelling. RelationId must be
        // a JSON object, since the cast throws on other elements. A missing type, or any type
        // other than "tickettype" or "value", adds no relation option.
        if (blueprintListObject.containsKey("RelationId")) {
            val relationId: JsonObject? = blueprintListObject["RelationId"] as JsonObject?
            val type: String? = (relationId?.get("Type") ?: relationId?.get("type"))?.jsonPrimitive?.content
            val ticketType: String? = (relationId?.get("TicketType") ?: relationId?.get("tickettype"))?.jsonPrimitive?.content
            // The jsonPrimitive.boolean accessor throws on a value that is not a boolean literal;
            // an absent key means visible.
            val hidden: Boolean = (relationId?.get("Hidden") ?: relationId?.get("hidden"))?.jsonPrimitive?.boolean ?: false
            val values: JsonArray? = (relationId?.get("Values") ?: relationId?.get("values")) as JsonArray?

            when (type) {
                "tickettype" -> {
                    // A ticket-type option starts with an empty list, which makes the first
                    // setUpRelationIdProductOption call load its choices. It is enabled regardless
                    // of areOptionsEnabled.
                    productOptions.add(
                        prefilledProductOptions["RelationIdTicketType"] ?: RelationIdTicketTypeProductionOption(
                            isVisible = !hidden,
                            type = ticketType ?: ""
                        ).apply {
                            this.isEnabled = true
                        }
                    )
                }

                "value" -> {
                    // Only object entries of Values become areas; a missing "Value" or "Name"
                    // gives a null field.
                    val relationAreas: MutableList<RelationArea> = ArrayList()
                    values?.forEach { relationArea ->
                        if (relationArea is JsonObject) {
                            relationAreas.add(
                                RelationArea(
                                    relationArea["Value"]?.jsonPrimitive?.content,
                                    relationArea["Name"]?.jsonPrimitive?.content
                                )
                            )
                        }
                    }

                    productOptions.add(
                        prefilledProductOptions["RelationIdValue"] ?: RelationIdValueProductionOption(
                            isVisible = !hidden
                        ).apply {
                            this.isEnabled = true
                            // The first area is preselected; an empty or absent Values array
                            // leaves no selection.
                            this.actualData = relationAreas.firstOrNull()
                            this.availableDataList = relationAreas
                        }
                    )
                }
            }
        }

        if (blueprintListObject.containsKey("PriceLevel")) {
            // Takes the last price level of each child product and drops duplicates. For example,
            // children with ["1","2"], ["1","3"] and null yield "2" and "3".
            val priceLevels: MutableList<String> = ArrayList()
            blueprintObject.childProducts.forEach {
                it.priceLevels?.lastOrNull()?.let { level ->
                    priceLevels.add(level)
                }
            }
            val priceLevelsDistinct = priceLevels.distinct().map { PriceLevel(it) }

            productOptions.add(
                prefilledProductOptions["PriceLevel"] ?: PriceLevelProductionOption(
                    availablePriceLevels = priceLevelsDistinct
                ).apply {
                    this.isEnabled = areOptionsEnabled
                    // Exactly one distinct level is preselected; with two or more, or none, the
                    // user must choose.
                    this.actualData = if (availablePriceLevels.size == 1) {
                        availablePriceLevels.firstOrNull()
                    } else {
                        null
                    }
                }
            )
        }

        if (blueprintListObject.containsKey("OriginStop")) {
            // An explicit JSON null adds a plain enabled StartStop option without a filter.
            if (blueprintListObject["OriginStop"] is JsonNull) {
                productOptions.add(
                    prefilledProductOptions["StartStop"] ?: StartStopProductOption().apply {
                        this.isEnabled = areOptionsEnabled
                    }
                )
            } else {
                // OriginStop must be an object here, because the cast throws on a string or
                // number.
                val originStop: JsonObject? = blueprintListObject["OriginStop"] as JsonObject?
                if (!(originStop != null && originStop.containsKey("Hidden") && originStop["Hidden"]!!.jsonPrimitive.boolean)) {

                    // Reached only when Hidden is absent or false; Hidden true adds no StartStop
                    // option at all.
                    val startStopOption = StartStopProductOption()
                    startStopOption.isEnabled = areOptionsEnabled
                    val filter: JsonObject? = (originStop?.get("Filter") as JsonObject?)
                    if (filter != null) {
                        startStopOption.filter = filter.toStringMap()
                    }

                    // A prefilled StartStop option is used as is, so the filter read above is not
                    // applied to it.
                    productOptions.add(
                        prefilledProductOptions["StartStop"] ?: startStopOption
                    )
                }
            }
        }

        if (blueprintListObject.containsKey("ValidFrom")) {
            // The presence check uses blueprintListObject, but the settings are read from
            // customOptionsRequiredBlueprint. That map must hold a ValidFrom object, or the !!
            // throws.
            val validFrom: JsonObject? = blueprintObject.customOptionsRequiredBlueprint!!["ValidFrom"] as JsonObject?
            val preSaleDays = if (validFrom!!.containsKey("PreSale")) {
                // Every "d" is stripped before parsing, so "30d" gives 30. A value that still
                // isn't an integer gives null and no latest date.
                validFrom["PreSale"]!!.jsonPrimitive.content.replace("d", "").toIntOrNull()
            } else {
                null
            }
            val rangeType = if (validFrom.containsKey("Type")) {
                validFrom["Type"]!!.jsonPrimitive.content
            } else {
                null
            }
            // A latest date exists only for non-external products with a PreSale: a new DateTime()
            // passed through add(preSaleDays).
            val fixedDateTime =
                if (!isExternal && preSaleDays != null) {
                    DateTime().add(preSaleDays)
                } else {
                    null
                }

            // A "date" type gives a fixed time of 00:00, and "month" gives month and year with the
            // same fixed time. Any other or missing type gives date and time. earliestDate is a
            // new DateTime() for non-external products and null for external ones.
            productOptions.add(
                prefilledProductOptions["DateTime"] ?: when (rangeType) {
                    "date" -> DateTimeProductOption.createFixedTime(
                        fixedTime = DateTime(hour = 0, minute = 0),
                        earliestDate = isExternal.takeIf { !it }?.let { DateTime() },
                        latestDate = fixedDateTime
                    )
                    "month" -> DateTimeProductOption.createMonthAndYear(
                        fixedTime = DateTime(hour = 0, minute = 0),
                        earliestDate = isExternal.takeIf { !it }?.let { DateTime() },
                        latestDate = fixedDateTime
                    )
                    else -> DateTimeProductOption.createDateAndTime(
                        earliestDate = isExternal.takeIf { !it }?.let { DateTime() },
                        latestDate = fixedDateTime
                    )
                }.apply {
                    this.isEnabled = areOptionsEnabled
                }
            )
        }

        if (blueprintListObject.containsKey("EavCode")) {
            // A JSON null adds a hidden, empty EAV option that setUpRelationIdProductOption can
            // fill later from the chosen ticket type.
            if (blueprintListObject["EavCode"] is JsonNull) {
                productOptions.add(
                    EavCodeProductOption(isVisible = false).apply {
                        this.isEnabled = areOptionsEnabled
                    }
                )
            } else {
                // A string value becomes a hidden, fixed EAV code; an object or array throws in
                // jsonPrimitive.
                val eavCode = blueprintListObject["EavCode"]!!.jsonPrimitive.content
                productOptions.add(
                    EavCodeProductOption(
                        actualData = eavCode,
                        isFixed = true,
                        isVisible = false,
                        initialData = eavCode
                    ).apply {
                        this.isEnabled = areOptionsEnabled
                    }
                )
            }
        }

        if (blueprintListObject.containsKey("ProductNumber")) {
            // The same rule as EavCode: null stays open for the "productID" of a fetched detail,
            // and a value is fixed.
            if (blueprintListObject["ProductNumber"] is JsonNull) {
                productOptions.add(
                    ProductNumberProductOption(isVisible = false).apply {
                        this.isEnabled = areOptionsEnabled
                    }
                )
            } else {
                val productNumber = blueprintListObject["ProductNumber"]!!.jsonPrimitive.content
                productOptions.add(
                    ProductNumberProductOption(
                        actualData = productNumber,
                        isFixed = true,
                        isVisible = false,
                        initialData = productNumber
                    ).apply {
                        this.isEnabled = areOptionsEnabled
                    }
                )
            }
        }

        // Only the key's presence matters; the blueprint value is never read.
        if (blueprintListObject.containsKey("RouteAreas")) {
            productOptions.add(RouteAreasProductOption(isVisible = false).apply {
                this.isEnabled = areOptionsEnabled
            })
        }

        // The blueprint key is "ExtraTariffArea", while the option is looked up elsewhere under
        // "ExtraTariffAreas".
        if (blueprintListObject.containsKey("ExtraTariffArea")) {
            productOptions.add(ExtraTariffAreasProductOption(
                isVisible = false,
            ).apply {
                this.isEnabled = areOptionsEnabled
            })
        }

        // A TicketHolder key adds passenger info, always enabled whatever areOptionsEnabled says.
        if (blueprintListObject.containsKey("TicketHolder")) {
            productOptions.add(
                prefilledProductOptions["PassengerInfo"] ?: PassengerInfoProductOption().apply {
                    this.isEnabled = true
                }
            )
        }

        return productOptions
    }

    /**
     * Takes the part of the form's efaId before the first "-": "123-4" looks for efaId "123" with
     * this tariff. A found product that has a PriceLevelCode option is rejected when that option's
     * actualData differs from the form's price level, ignoring case. The !! requires that
     * actualData to be set. An empty efaId gives null.
     */
    override fun getOriginalProduct(
        productDataForm: ProductDataForm,
        productList: List<Product>,
        isDirectPurchase: Boolean
    ): Product? {
        val efaId = productDataForm.efaId
        val productIdArray = efaId.split("-")
        val priceLevel = productDataForm.priceLevel

        if (efaId.isNotEmpty()) {
            val originalProduct = productList.firstOrNull {
                it.efaId == productIdArray.first() && it.tariff.equals(tariffKey, true)
            }

            originalProduct?.let {
                val availablePriceLevel = originalProduct.searchForProductOption(
                    "PriceLevelCode"
                ) as PriceLevelCodeProductOption?

                if (availablePriceLevel != null && !availablePriceLevel.actualData!!.equals(priceLevel, true)) {
                    return null
                }
            }

            return originalProduct
        }
        return null
    }

    /**
     * Reports through the listener instead of returning. Each failure calls it once with a null
     * product and an error, then stops. On success it is called once with the rebuilt product.
     * Checks run in order: efaId shape, area number and use quota, matching product, then each
     * option in turn.
     */
    override fun validateProductDataForm(
        productDataForm: ProductDataForm,
        originalTripResultsProductList: List<Product>,
        productFromProductDataFormListener: ((Product?, BelteriaError?) -> Unit)?
    ) {
        val productIdArray = productDataForm.efaId.split("-")
        // The efaId needs at least one "-": "123-4" splits into two parts and passes, while "123"
        // gives one part and NotValidEfaId.
        if (productIdArray.size < 2) {
            productFromProductDataFormListener?.invoke(null, ProductDataFormError(ProductDataFormErrorCodes.NotValidEfaId.code, "Efa id is not valid"))
            return
        }

        if (hasRequiredChildProductData(productDataForm, productFromProductDataFormListener).not()) {
            return
        }

        val originalProduct = originalTripResultsProductList.firstOrNull {
            it.efaId == productIdArray.first() && it.tariff.equals(tariffKey, true)
        }

        if (originalProduct == null) {
            productFromProductDataFormListener?.invoke(null, ProductDataFormError(ProductDataFormErrorCodes.NoMatchingProduct.code, "There isn't a matching product"))
            return
        }

        val productOptions = mutableListOf<ProductOption<*>>()

        // Each option is checked before it is converted, so the loop can stop part way through.
        // Types without a branch below, such as RelationIdTicketType, are checked but left out of
        // the rebuilt list.
        for (option in originalProduct.allProductOptions()) {
            if (hasRequiredProductOptionData(option, productDataForm, productFromProductDataFormListener).not()) {
                return
            }

            when (option) {
                is DateTimeProductOption -> {
                    // The form's validFrom is parsed as ISO 8601 and fixed as the date, time,
                    // actual and initial value.
                    val validFrom = ISO8601Formatter.parse(productDataForm.validFrom)
                    productOptions.add(
                        option.copy(
                            type = DateTimeProductOption.Type.FIXED_DATE_TIME,
                            isFixed = true,
                            actualData = validFrom,
                            fixedDate = validFrom,
                            fixedTime = validFrom,
                            initialData = validFrom
                        )
                    )
                }
                is PriceLevelProductionOption -> {
                    // The form's price level becomes the only choice, fixed and selected.
                    val priceLevel = PriceLevel(productDataForm.priceLevel)
                    productOptions.add(
                        option.copy(
                            availablePriceLevels = listOf(PriceLevel(productDataForm.priceLevel)),
                            initialData = priceLevel,
                            isFixed = true
                        ).apply {
                            this.actualData = priceLevel
                        }
                    )
                }
                is RelationIdValueProductionOption -> {
                    // Built from the first relation key of the form, with "" for a missing id or
                    // name.
                    val relationArea = RelationArea(
                        id = productDataForm.relationKeys.firstOrNull()?.id ?: "",
                        name = productDataForm.relationKeys.firstOrNull()?.name ?: ""
                    )
                    productOptions.add(option.copy(
                        actualData = relationArea,
                        isFixed = true,
                        initialData = relationArea
                    ).apply {
                        this.availableDataList = listOf(relationArea)
                    })
                }
                is StartStopProductOption -> {
                    productOptions.add(option.copy(
                        initialData = productDataForm.originStop,
                        isFixed = true
                    ).apply {
                        this.actualData = productDataForm.originStop
                    })
                }
                is ExtraTariffAreasProductOption -> {
                    // Left unfixed and hidden so that a later validateProduct call can fill the
                    // scope areas.
                    productOptions.add(option.copy(
                        isFixed = false,
                        isVisible = false
                    ))
                }
                is RouteAreasProductOption -> {
                    productOptions.add(option.copy(
                        isFixed = false
                    ))
                }
                is EavCodeProductOption -> {
                    productOptions.add(option.copy(
                        initialData = productDataForm.eavCode,
                        isFixed = true
                    ).apply {
                        this.actualData = productDataForm.eavCode
                    })
                }
                is ProductNumberProductOption -> {
                    productOptions.add(option.copy(
                        initialData = productDataForm.productNumber,
                        isFixed = true
                    ).apply {
                        this.actualData = productDataForm.productNumber
                    })
                }
                is PassengerInfoProductOption -> {
                    productOptions.add(option.copy())
                }
                else -> {
                    // no need to handle
                }
            }
        }

        // Uses the whole form efaId, such as "123-4", not the prefix used for matching; the price
        // comes straight from the form.
        val activeChildProduct = ChildProduct(
            efaId = productDataForm.efaId,
            areaNumber = productDataForm.areaNumber,
            name = originalProduct.name,
            description = originalProduct.description,
            shortDescription = originalProduct.shortDescription,
            useQuota = productDataForm.useQuota,
            numberOfPassenger = productDataForm.passengerCount,
            priceLevels = listOf(productDataForm.priceLevel),
            price = Price(productDataForm.price)
        )
        // The rebuilt list replaces configurableOptions. The other option lists and the child
        // products are emptied, and the form's child product becomes active.
        val productFromProductDataForm = originalProduct.copy(
            configurableOptions = productOptions, customRequiredOptions = emptyList(),
            childProducts = emptyList(),
            customOptionalOptions = emptyList(),
            activeChildProduct = activeChildProduct
        )

        productFromProductDataFormListener?.invoke(productFromProductDataForm, null)
    }

    /**
     * Rebuilds a product from a credit ticket and reports through the listener like
     * validateProductDataForm. The ticket's ticketClass is matched against product efaIds. Only
     * the price level is forced, to the ticket's level and fixed; DateTime, RelationIdTicketType,
     * EavCode, PassengerInfo and ProductNumber are copied unchanged, and every other type is
     * dropped.
     */
    override fun validateCreditMyTicketForProduct(
        creditTicket: CreditMyTicket,
        originalProductList: List<Product>?,
        productFromCreditMyTicket: ((Product?, BelteriaError?) -> Unit)?
    ) {
        // Only emptiness of ticketId is checked; its content is not parsed here.
        if (creditTicket.ticketId.isEmpty()) {
            productFromCreditMyTicket?.invoke(null,
                ProductDataFormError(ProductDataFormErrorCodes.NotValidEfaId.code,
                    "Efa id is not valid")
            )
            return
        }

        val originalProduct = originalProductList?.firstOrNull {
            it.efaId == creditTicket.ticketClass && it.tariff.equals(tariffKey, true)
        }

        if (originalProduct == null) {
            productFromCreditMyTicket?.invoke(null,
                ProductDataFormError(
                    ProductDataFormErrorCodes.NoMatchingProduct.code,
                    "There isn't a matching product"
                )
            )
            return
        }

        val productOptions = mutableListOf<ProductOption<*>>()

        for (option in originalProduct.allProductOptions()) {
            when (option) {
                is DateTimeProductOption -> {
                    productOptions.add(option.copy())
                }
                is PriceLevelProductionOption -> {
                    val priceLevel = PriceLevel(creditTicket.priceLevel)
                    productOptions.add(
                        option.copy(
                            availablePriceLevels = listOf(PriceLevel(creditTicket.priceLevel)),
                            initialData = priceLevel,
                            isFixed = true
                        ).apply {
                            this.actualData = priceLevel
                        }
                    )
                }
                is RelationIdTicketTypeProductionOption -> {
                    productOptions.add(option.copy())
                }
                is EavCodeProductOption -> {
                    productOptions.add(option.copy())
                }
                is PassengerInfoProductOption -> {
                    productOptions.add(option.copy())
                }
                is ProductNumberProductOption -> {
                    productOptions.add(option.copy())
                }
                else -> {
                    // no need to handle
                }
            }
        }

        // The copied options replace configurableOptions, and the other option lists and child
        // products are emptied.
        val productFromCreditTicket = originalProduct.copy(
            configurableOptions = productOptions, customRequiredOptions = emptyList(),
            childProducts = emptyList(),
            customOptionalOptions = emptyList()
        )

        productFromCreditMyTicket?.invoke(productFromCreditTicket, null)
    }

    /**
     * Returns the product and error as a pair instead of through a listener. The price level is
     * set to the ticket's level but, unlike the credit path, not fixed. Ticket types are fetched
     * again so that a purchased ticket's area can be preselected.
     */
    override suspend fun repurchaseProductFromMyTicket(
        myTicket: MyTicket,
        originalProductList: List<Product>,
        efaBackend: EFA
    ): Pair<Product?, BelteriaError?> {
        val originalProduct = originalProductList.firstOrNull {
            it.efaId == myTicket.ticketClass && it.tariff.equals(tariffKey, true)
        }

        if (originalProduct == null) {
            return Pair(null, ProductDataFormError(ProductDataFormErrorCodes.NoMatchingProduct.code, "There isn't a matching product"))
        }

        val productOptions = mutableListOf<ProductOption<*>>()

        for (option in originalProduct.allProductOptions()) {
            when (option) {
                is DateTimeProductOption -> {
                    productOptions.add(option.copy())
                }
                is PriceLevelProductionOption -> {
                    // The ticket's price level becomes the only choice and the selection, leaving
                    // the option unfixed.
                    val priceLevel = PriceLevel(myTicket.priceLevel)
                    productOptions.add(
                        option.copy(
                            availablePriceLevels = listOf(PriceLevel(myTicket.priceLevel))
                        ).apply {
                            this.actualData = priceLevel
                        }
                    )
                }
                is RelationIdTicketTypeProductionOption -> {
                    val optionCopy = option.copy()
                    val bookingScheme = optionCopy.type
                    val tariff = myTicket.tariff.lowercase(Locale.ROOT)
                    val tripDateTime = DateTime()
                    // The lookup uses the ticket's own lowercased tariff and a new DateTime(). If
                    // it fails, data is null, the copy keeps its original list and is still added.
                    val (data, _) = DefaultTicketingEfaNetworkProvider(efaBackend).requestTicketType(tariff, tripDateTime, bookingScheme)
                    data?.let { details ->
                        optionCopy.availableDataList = details
                        if (myTicket is PurchasedMyTicket) {
                            // Selects the ticket type whose first relation key id equals the
                            // ticket's areaNumber; no match selects null.
                            optionCopy.actualData = details.firstOrNull { detail ->
                                detail.relationKeys?.firstOrNull()?.id == myTicket.areaNumber
                            }
                        }
                    }
                    productOptions.add(optionCopy)
                }
                is RelationIdValueProductionOption -> {
                    val optionCopy = option.copy()
                    // The option's current value becomes the only choice; the !! requires it to be
                    // set.
                    optionCopy.availableDataList = listOf(optionCopy.actualData!!)
                    productOptions.add(optionCopy)
                }
                is EavCodeProductOption -> {
                    productOptions.add(option.copy())
                }
                is RouteAreasProductOption -> {
                    productOptions.add(option.copy())
                }
                is PassengerInfoProductOption -> {
                    productOptions.add(option.copy())
                }
                is ProductNumberProductOption -> {
                    productOptions.add(option.copy())
                }
                is StartStopProductOption -> {
                    // Tickets that are not a PurchasedMyTicket get a stop with empty id and name.
                    val origin = if (myTicket is PurchasedMyTicket) myTicket.origin else ""
                    val originName = if (myTicket is PurchasedMyTicket) myTicket.originName else ""
                    productOptions.add(
                        option.copy().apply {
                            this.actualData = TicketStop(
                                id = origin,
                                name = originName
                            )
                        }
                    )
                }
                is PassengerCountProductOption -> {
                    // the last character of the ticket id holds the passenger count
                    val passengerCount = if (myTicket is PurchasedMyTicket) {
                        // A Char minus a Char gives an Int, so a ticket id ending in '2' gives 2
                        // from '2' - '0'.
                        myTicket.ticketId.last() - '0'
                    } else {
                        null
                    }
                    productOptions.add(
                        option.copy().apply {
                            this.actualData = passengerCount
                        }
                    )
                }
            }
        }

        // The rebuilt options replace configurableOptions; ExtraTariffAreas options have no branch
        // above and are left out.
        val productFromRepurchaseMyProduct = originalProduct.copy(
            configurableOptions = productOptions, customRequiredOptions = emptyList(),
            childProducts = emptyList(),
            customOptionalOptions = emptyList()
        )

        return Pair(productFromRepurchaseMyProduct, null)
    }

    /**
     * The form must have a non-empty areaNumber and a useQuota of at least 1. A useQuota of 0
     * reports UseQuotaIsLessThanOne, and the first failing check is the only error reported.
     */
    private fun hasRequiredChildProductData(
        productDataForm: ProductDataForm,
        productFromProductDataFormListener: ((Product?, BelteriaError?) -> Unit)?
    ): Boolean {
        val hasRequiredAreaNumber = productDataForm.areaNumber.isNotEmpty()

        if (!hasRequiredAreaNumber) {
            productFromProductDataFormListener?.invoke(null,
                ProductDataFormError(ProductDataFormErrorCodes.EmptyAreaNumber.code, "AreaNumber is empty")
            )
            return false
        }

        val hasValidUseQuota = productDataForm.useQuota >= 1

        if (!hasValidUseQuota) {
            productFromProductDataFormListener?.invoke(null,
                ProductDataFormError(ProductDataFormErrorCodes.UseQuotaIsLessThanOne.code, "Use quota cannot be less than 1")
            )
            return false
        }

        return true
    }

    /**
     * Gives the requirement each option type puts on the form and reports a failure through the
     * listener before returning false. A RelationIdTicketType needs a first relation key with
     * non-empty areas, so an empty relationKeys list fails. Types without a rule always pass.
     */
    private fun hasRequiredProductOptionData(
        option: ProductOption<*>,
        productDataForm: ProductDataForm,
        productFromProductDataFormListener: ((Product?, BelteriaError?) -> Unit)?
    ): Boolean {
        return when (option) {
            is DateTimeProductOption -> {
                // ValidFrom only has to be non-empty here; its ISO 8601 format is checked when it
                // is parsed in validateProductDataForm.
                val hasRequiredDateTimeOption = productDataForm.validFrom.isNotEmpty()

                if (!hasRequiredDateTimeOption) {
                    productFromProductDataFormListener?.invoke(null,
                        ProductDataFormError(ProductDataFormErrorCodes.EmptyValidFromDate.code, "ValidFrom date is empty")
                    )
                }
                hasRequiredDateTimeOption
            }
            is PriceLevelProductionOption -> {
                val hasRequiredPriceLevel = productDataForm.priceLevel.isNotEmpty()

                if (!hasRequiredPriceLevel) {
                    productFromProductDataFormListener?.invoke(null,
                        ProductDataFormError(ProductDataFormErrorCodes.EmptyPriceLevel.code, "PriceLevel is empty")
                    )
                }
                hasRequiredPriceLevel
            }
            is RelationIdTicketTypeProductionOption -> {
                val hasRequiredRelationArea = productDataForm.relationKeys.firstOrNull()?.areas?.isNotEmpty() ?: false

                if (!hasRequiredRelationArea) {
                    productFromProductDataFormListener?.invoke(null,
                        ProductDataFormError(ProductDataFormErrorCodes.EmptyRelationArea.code, "RelationArea is empty")
                    )
                }
                hasRequiredRelationArea
            }
            else -> {
                true
            }
        }
    }
}
