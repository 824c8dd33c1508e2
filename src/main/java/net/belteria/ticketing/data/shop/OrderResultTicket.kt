/*
 * Holds one ticket line from a shop order result, decoded from JSON with kotlinx.serialization
 * using the PascalCase key named beside each property. Every property except id is nullable and
 * has a default, so a missing key takes that default while an explicit JSON null still decodes to
 * null.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * id has no default, so decoding fails when "ID" is absent. Absent quotas become -1, which sets
 * them apart from a real count of 0.
 */
@Serializable
data class OrderResultTicket(
    @SerialName("ID")
    val id: Long,
    @SerialName("TicketId")
    val ticketId: String? = "",
    @SerialName("TicketName")
    val ticketName: String? = "",
    @SerialName("Refunded")
    val refunded: Boolean? = false,
    @SerialName("Price")
    val price: Double? = 0.0,
    @SerialName("Refund")
    val refund: Double? = 0.0,
    @SerialName("ValidFrom")
    val validFrom: String? = "",
    @SerialName("ValidTo")
    val validTo: String? = "",
    @SerialName("AllowedQuota")
    val allowedQuota: Int? = -1,
    @SerialName("UsedQuota")
    val usedQuota: Int? = -1,
    @SerialName("PriceLevel")
    val priceLevel: String? = "",
    @SerialName("TicketType")
    val ticketType: String? = "",
    @SerialName("TicketClass")
    val ticketClass: String? = "",
    @SerialName("EavCode")
    val eavCode: String? = "",
    @SerialName("Tariff")
    val tariff: String? = "",
    @SerialName("Details")
    val details: List<OrderResultTicketDetail>? = listOf(),
    @SerialName("ProductNumber")
    val productNumber: String? = "",
    @SerialName("Canceled")
    val canceled: Boolean? = false
)
