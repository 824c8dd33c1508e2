package net.belteria.ticketing.data.shop

import kotlinx.serialization.Serializable
import net.belteria.ticketing.Product

/**
 * A product in the cart, stamped with the second (since 1970) it was added.
 */
@Serializable
data class ShoppingCartItem(
    val timestamp: Long,
    val product: Product,
)
