/*
 * Holds a serializable product record; every property has a default, so kotlinx.serialization can
 * decode input that leaves fields out.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.TicketDetail

/**
 * useQuota is the only var and can change after construction; areaNumber is nullable but defaults
 * to an empty string, not null.
 */
@Serializable
data class ChildProduct(
    val efaId: String = "",
    val description: String = "",
    val name: String = "",
    val shortDescription: String = "",
    val priceLevels: List<String?> = emptyList(),
    val priceLevelDisplay: String = "",
    val price: Price = Price(0.0),
    val ticketDetail: TicketDetail? = null,
    val areaNumber: String? = "",
    val numberOfPassenger: Int = 1,
    var useQuota: Int? = 1
)
