/*
 * Builds the ticket manager from the given backends and catalogue URLs, and assigns both URLs to
 * the manager after it is constructed.
 */
package net.belteria.ticketing

import net.belteria.ticketing.http.efa.EfaBackend
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.shop.ShopBackend

/**
 * The [create] function creates a TicketManager instance.
 *
 * @param customerKey Customer key
 */
object TicketManagerFactory {

    /**
     * customerKey is compared ignoring case. Keys outside the listed ones still receive a
     * VRRTicketManager configured the same way, so every key ends up with that manager.
     */
    fun create(
        customerKey: String,
        personalizationBackend: PersonalizationBackend,
        shopBackend: ShopBackend,
        efaBackend: EfaBackend,
        directProductListUrl : String,
        fromTripProductListUrl : String,
    ): TicketManager {
        val supportedKeys = listOf("vrr", "vph", "owl")
        if (supportedKeys.contains(customerKey.lowercase())) {
            return VRRTicketManager(
                shopBackend = shopBackend,
                efaBackend = efaBackend,
                personalizationBackend = personalizationBackend,
            ).apply {
                // These assignments replace the manager's built-in default URLs before the manager
                // is returned.
                productDirectListUrl = directProductListUrl
                productNaListUrl = fromTripProductListUrl
            }
        }
        return VRRTicketManager(
            shopBackend = shopBackend,
            efaBackend = efaBackend,
            personalizationBackend = personalizationBackend,
        ).apply {
            productDirectListUrl = directProductListUrl
            productNaListUrl = fromTripProductListUrl
        }
    }
}
