package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.RelationArea

/**
 * The PurchaseTicketDetail class contains detailed information about a ticket
 */
@Serializable
data class PurchaseTicketDetail(
    /** List of tariff area IDs. */
    @SerialName("TariffArea") var tariffAreas: List<String> = listOf(),

    /** Route areas. */
    @SerialName("RouteArea") var routeAreas: List<RelationArea> = listOf()
)
