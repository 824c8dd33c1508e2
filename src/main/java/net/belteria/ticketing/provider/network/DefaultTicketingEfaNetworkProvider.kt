/*
 * Every request here goes through call: a generator builds the EFA URL from defaultEfa, the
 * request runs, and a selector picks the wanted part out of the response. A thrown exception, a
 * response error or a missing value puts an error on the right of the pair.
 * TicketingRequestGenerator appends named parameters and an optional date and time to what
 * EFARequestGenerator adds.
 */
package net.belteria.ticketing.provider.network

import net.belteria.common.error.BelteriaError
import net.belteria.common.error.CommonError
import net.belteria.common.error.CommonErrorCodes
import net.belteria.common.http.URLBuilder
import net.belteria.common.http.base.Request
import net.belteria.common.util.DateTime
import net.belteria.efa.http.EFARequestGenerator
import net.belteria.efa.model.EFA
import net.belteria.ticketing.data.ProductInstance
import net.belteria.ticketing.data.TicketDetail
import net.belteria.ticketing.data.ZoneInfo
import net.belteria.ticketing.http.efa.ProductInstanceRequest
import net.belteria.ticketing.http.efa.StopZoneRequest
import net.belteria.ticketing.http.efa.TicketDetailsRequest
import net.belteria.ticketing.http.efa.TicketProductRequest
import net.belteria.ticketing.http.efa.TicketTypeRequest
import net.belteria.ticketing.http.generator.TicketProductRequestGenerator
import net.belteria.ticketing.http.generator.TicketTypeRequestGenerator

/**
 * Asks the EFA ticket service of [defaultEfa]; a failed or empty answer comes back as the error of
 * the pair.
 */
class DefaultTicketingEfaNetworkProvider(override var defaultEfa: EFA) : TicketingEfaNetworkProvider() {

    /**
     * Unlike the other methods this drops the error: a failure, or a null instances list, gives an
     * empty list. No date or time is sent.
     */
    override suspend fun requestProductInstance(priceLevel: String, productId: String, tariffAuthority: String): List<ProductInstance> =
        call(ProductInstanceRequest(), TicketingRequestGenerator("XML_PRODUCTINSTANCE_REQUEST", null,
            "priceLevel" to priceLevel, "productID" to productId, "tariffAuthority" to tariffAuthority)) { it.instances }.first ?: emptyList()

    /**
     * Each instance id becomes the areaNumber of a ZoneInfo; a null instances list makes the
     * selector return null, so call reports it as missing data.
     */
    override suspend fun requestStopZone(priceLevel: String, name_szi: String, dateTime: DateTime): Pair<List<ZoneInfo>?, BelteriaError?> =
        call(StopZoneRequest(), TicketingRequestGenerator("XML_STOPZONE_REQUEST", dateTime, "priceLevel" to priceLevel, "name_szi" to name_szi)) { response ->
            response.instances?.map { ZoneInfo(areaNumber = it.id) }
        }

    /**
     * A null relationId puts no relationID parameter in the URL, because the generator skips null
     * values.
     */
    override suspend fun requestTicketDetails(tariff: String, ticketId: String, dateTime: DateTime, relationId: String?): Pair<TicketDetail?, BelteriaError?> =
        call(TicketDetailsRequest(), TicketingRequestGenerator("XML_TICKETDETAIL_REQUEST", dateTime,
            "ticketID" to ticketId, "tariff" to tariff, "relationID" to relationId)) { it.ticketDetail }

    /**
     * Uses its own generator with that generator's default settings instead of
     * TicketingRequestGenerator.
     */
    override suspend fun requestTicketProduct(tariff: String, dateTime: DateTime, ticketID: String): Pair<List<TicketDetail>?, BelteriaError?> =
        call(TicketProductRequest(), TicketProductRequestGenerator(ticketID, tariff, dateTime, TicketProductRequestGenerator.default)) { it.ticketDetails }

    override suspend fun requestTicketType(tariff: String, dateTime: DateTime, type: String): Pair<List<TicketDetail>?, BelteriaError?> =
        call(TicketTypeRequest(), TicketTypeRequestGenerator(type, tariff, dateTime, TicketTypeRequestGenerator.default)) { it.ticketDetails }

    /**
     * The checks run in a fixed order: a thrown exception, then an error from the response, then
     * the selector. Example: an answer whose ticketDetail is null gives Pair(null,
     * CommonError(InternalError code, "No data in the answer to " plus the URL)).
     */
    private suspend fun <R : Request.Response, T> call(request: Request<R>, generator: EFARequestGenerator, value: (R) -> T?): Pair<T?, BelteriaError?> {
        val url = generator.url(defaultEfa)
        // The return inside getOrElse leaves call itself, since getOrElse is inline; an exception
        // without a message gives an empty description.
        val result = runCatching { request.run(url) }.getOrElse { return Pair(null, CommonError(CommonErrorCodes.InternalError.code, it.message ?: "")) }
        // A response error is passed on unchanged and takes the place of any data.
        result.error()?.let { return Pair(null, it) }
        return result.data?.let(value)?.let { Pair(it, null) }
            ?: Pair(null, CommonError(CommonErrorCodes.InternalError.code, "No data in the answer to $url"))
    }

    /**
     * A ticketing request of the EFA with plain parameters (null ones left out) and, if given, the
     * date and time in the EFA's time zone.
     */
    private class TicketingRequestGenerator(
        override val requestName: String,
        private val dateTime: DateTime?,
        private vararg val parameters: Pair<String, String?>,
    ) : EFARequestGenerator(EFARequestGenerator.default) {
        /**
         * The base parameters come first, then the given pairs in order; a pair whose value is
         * null is skipped.
         */
        override fun appendParameters(efa: EFA, builder: URLBuilder) {
            super.appendParameters(efa, builder)
            parameters.forEach { (name, value) -> value?.let { builder.parameters.append(name, it) } }
            // date and time are both formatted in efa.timeZone, and neither is appended when
            // dateTime is null.
            dateTime?.let {
                builder.parameters.append("date", it.date(efa.timeZone))
                builder.parameters.append("time", it.time(efa.timeZone))
            }
        }
    }
}
