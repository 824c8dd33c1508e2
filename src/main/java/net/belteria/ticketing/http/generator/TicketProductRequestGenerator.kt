/*
 * Builds query parameters for XML_TICKETPRODUCT_REQUEST from an optional ticket ID, tariff and
 * date-time, each appended only when non-null. When seeded with a TicketTypeRequestGenerator, the
 * init block copies that generator's type into ticketID, along with its tariff and dateTime.
 */
package net.belteria.ticketing.http.generator

import net.belteria.common.http.URLBuilder
import net.belteria.common.util.DateTime
import net.belteria.efa.http.EFARequestGenerator
import net.belteria.efa.model.EFA

class TicketProductRequestGenerator(r: EFARequestGenerator? = null) : EFARequestGenerator(r) {

    var ticketID: String? = null
    var tariff: String? = null
    var dateTime: DateTime? = null

    /**
     * Kotlin runs this block before the secondary constructor's body, so values passed to that
     * constructor replace any copied here.
     */
    init {
        if (r != null && r is TicketTypeRequestGenerator) {
            ticketID = r.type
            tariff = r.tariff
            dateTime = r.dateTime
        }
    }

    constructor(type: String, tariff: String, dateTime: DateTime, generator: EFARequestGenerator?) : this(generator) {
        ticketID = type
        this.tariff = tariff
        this.dateTime = dateTime
    }

    override val requestName: String = "XML_TICKETPRODUCT_REQUEST"

    override fun appendParameters(efa: EFA, builder: URLBuilder) {
        ticketID?.let {
            builder.parameters.append("ticketID", it)
        }
        tariff?.let {
            builder.parameters.append("tariff", it)
        }
        // Date and time are formatted in the EFA instance's time zone, so one DateTime can yield
        // different parameters for different EFA instances.
        dateTime?.let {
            builder.parameters.append("date", it.date(efa.timeZone))
            builder.parameters.append("time", it.time(efa.timeZone))
        }
        if (outputFormat.isNotEmpty()) {
            builder.parameters.append("outputFormat", outputFormat)
        }
    }

    companion object {
        /**
         * Held separately from the base class; while unset, default returns
         * EFARequestGenerator.default.
         */
        private var defaultGenerator: EFARequestGenerator? = null

        var default: EFARequestGenerator
            get() = defaultGenerator ?: EFARequestGenerator.default
            set(value) { defaultGenerator = value }
    }
}
