/*
 * Holds one shop order as a kotlinx.serialization data class, mapping each PascalCase JSON key to
 * a Kotlin property and nesting a PurchaseTicketDetail for the ticket-specific part.
 */
package net.belteria.ticketing.data.shop

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and has a default, so a JSON object missing any key still decodes: an
 * absent key takes its default ("", 0, 0.0 or an empty map), while an explicit JSON null gives
 * null. Callers must therefore handle both empty and null. purchaseTicketDetail is the one
 * property that defaults to null.
 */
@Serializable
data class Order(
    @SerialName("TicketId")
    val ticketId: String? = "",
    @SerialName("Ticket")
    val ticket: String? = "",
    @SerialName("Tariff")
    val tariff: String? = "",
    @SerialName("Origin")
    val origin: String? = "",
    @SerialName("OriginName")
    val originName: String? = "",
    @SerialName("AreaNumber")
    val areaNumber: String? = "",
    @SerialName("DateTime")
    val dateTime: String? = "",
    @SerialName("Price")
    val price: Double? = 0.0,
    @SerialName("VatRate")
    val vatRate: Double? = 0.0,
    @SerialName("AllowedQuota")
    val allowedQuota: Int? = 0,
    @SerialName("UseQuota")
    val useQuota: Int? = 0,
    @SerialName("CustomerContractualPartner")
    val customerContractualPartner: String? = "",
    @SerialName("PriceLevel")
    val priceLevel: String? = "",
    @SerialName("TicketClass")
    val ticketClass: String? = "",
    @SerialName("EavCode")
    val eavCode: String? = "",
    @SerialName("TimeValidity")
    val timeValidity: Int? = 0,
    @SerialName("PurchaseUser")
    val purchaseUser: Map<String, String>? = emptyMap(),
    @SerialName("ProductNumber")
    val productNumber: String? = "",
    @SerialName("PurchaseTicketDetail")
    val purchaseTicketDetail: PurchaseTicketDetail? = null,
    @SerialName("ZoneName")
    val zoneName: String? = "",
    @SerialName("Zone")
    val zone: String? = "",
    @SerialName("TargetZoneName")
    val targetZoneName: String? = "",
    @SerialName("TargetZone")
    val targetZone: String? = "",
    @SerialName("AreaChoice")
    val areaChoice: String? = ""
)
