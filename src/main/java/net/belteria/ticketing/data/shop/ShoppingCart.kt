package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import net.belteria.ticketing.isEqualForChecking

/**
 * The products chosen for purchase, and the voucher applied to them.
 */
@Serializable
data class ShoppingCart(
    val shoppingCartItems: MutableList<ShoppingCartItem> = mutableListOf(),
    var voucher: Voucher? = null,
) {
    /**
     * Duplicates are kept; removeItem takes out one match per call.
     */
    fun addToShoppingCart(item: ShoppingCartItem) {
        shoppingCartItems.add(item)
    }

    /**
     * Removes the first item with the same stamp and the same product choices; the item may be a
     * copy decoded from JSON.
     */
    fun removeItem(item: ShoppingCartItem) {
        // Nothing happens when no item matches.
        shoppingCartItems.firstOrNull { it.timestamp == item.timestamp && it.product.isEqualForChecking(item.product) }
            ?.let { shoppingCartItems.remove(it) }
    }

    fun clearShoppingCart() {
        shoppingCartItems.clear()
    }

    fun isEmpty(): Boolean = shoppingCartItems.isEmpty()
}
