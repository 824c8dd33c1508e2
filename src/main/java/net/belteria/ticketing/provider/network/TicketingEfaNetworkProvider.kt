/*
 * Declares the serializable base for tariff queries: product instances, stop zones, ticket
 * details, ticket products and ticket types. All but requestProductInstance return an optional
 * result paired with an optional BelteriaError. Implementations receive a default EFA through
 * defaultEfa.
 */
package net.belteria.ticketing.provider.network

import kotlinx.serialization.Serializable
import net.belteria.common.error.BelteriaError
import net.belteria.common.util.DateTime
import net.belteria.efa.model.EFA
import net.belteria.ticketing.data.ProductInstance
import net.belteria.ticketing.data.TicketDetail
import net.belteria.ticketing.data.ZoneInfo

@Serializable
abstract class TicketingEfaNetworkProvider{

    abstract suspend fun requestProductInstance(priceLevel: String, productId: String, tariffAuthority: String): List<ProductInstance>

    abstract suspend fun requestStopZone(priceLevel: String, name_szi: String, dateTime: DateTime): Pair<List<ZoneInfo>?, BelteriaError?>

    /**
     * The null default for relationId is declared here, and overriding implementations inherit it,
     * because an override may not restate a default value.
     */
    abstract suspend fun requestTicketDetails(tariff: String, ticketId: String, dateTime: DateTime, relationId: String? = null): Pair<TicketDetail?, BelteriaError?>

    abstract suspend fun requestTicketProduct(tariff: String, dateTime: DateTime, ticketID: String): Pair<List<TicketDetail>?, BelteriaError?>

    abstract suspend fun requestTicketType(tariff: String, dateTime: DateTime, type: String): Pair<List<TicketDetail>?, BelteriaError?>

    abstract var defaultEfa: EFA

    companion object
}
