/*
 * Defines a serializable product option whose value is a ticket entitlement, visible and required
 * by default, and valid once an entitlement has been set.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.personalization.TicketEntitlement

@Serializable
data class AuthorizationPermissionProductionOption(
    override val optionKey: String = AuthorizationPermissionProductionOption.key,
    override val initialData: TicketEntitlement? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: TicketEntitlement? = null
) : ProductOption<TicketEntitlement>() {
    override fun validate(): Boolean {
        // Only actualData is checked, so an entitlement given only as initialData still leaves the
        // option invalid.
        return actualData != null
    }

    companion object {
        const val key: String = "AuthorizationPermission"
    }
}
