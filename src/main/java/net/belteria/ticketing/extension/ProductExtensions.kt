/*
 * Looks up product options by key and turns a Product into a PersonalizationTicket. The key search
 * ignores case and returns the first match, trying configurable options, then custom required
 * options, then custom optional ones. The typed overload narrows that same result with a safe
 * cast. The ticket builder takes fields from mainTicketDetail before the product's own, and a
 * usage of 0 blanks the detail-specific values.
 */
package net.belteria.ticketing.extension

import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601Formatter
import net.belteria.ticketing.Product
import net.belteria.ticketing.ProductOption
import net.belteria.ticketing.data.personalization.PersonalizationTicket

/**
 * A key found in more than one list resolves to the earlier list, and no match in any list gives
 * null.
 */
fun Product.searchForProductOption(optionKey: String): ProductOption<*>? =
    (configurableOptions.find { configurable ->
        (configurable.optionKey.equals(optionKey,true))
    } ?: customRequiredOptions.find { required ->
        required.optionKey.equals(optionKey, true)
    } ?: customOptionalOptions.find { optional ->
        optional.optionKey.equals(optionKey,true)
    })

/**
 * The option with that key, or null when there is none or it is of another type.
 */
@JvmName("searchForProductOptionOfType")
inline fun <reified T : ProductOption<*>> Product.searchForProductOption(optionKey: String): T? =
    searchForProductOption(optionKey) as? T

fun Product.toPersonalizationTicket(userId: Long, usage: Int) : PersonalizationTicket {
    // With a detail, an empty validFrom or validTo string gives null instead of being parsed.
    // Without a detail, price level is always empty and name, key and tariff come from the product
    // alone.
    return mainTicketDetail?.let { detail ->
        PersonalizationTicket(
            userId = userId,
            name = detail.name ?: name,
            key = detail.id ?: efaId,
            priceLevel = if(usage == 0) "" else detail.priceLevel ?: "",
            areaNumber = if(usage == 0) "" else activeChildProduct?.areaNumber ?: "",
            created = DateTime(),
            validFrom = if(usage == 0 || detail.validFrom.isNullOrEmpty()) null else ISO8601Formatter.parse(detail.validFrom!!),
            validUntil = if(usage == 0 || detail.validTo.isNullOrEmpty()) null else ISO8601Formatter.parse(detail.validTo!!),
            usage = usage,
            tariff = detail.net ?: tariff ?: ""
        )
    } ?: PersonalizationTicket(
        userId = userId,
        name = name,
        key = efaId,
        priceLevel = "",
        areaNumber = if(usage == 0) "" else activeChildProduct?.areaNumber ?: "",
        created = DateTime(),
        validFrom = null,
        validUntil = null,
        usage = usage,
        tariff = tariff ?: ""
    )
}
