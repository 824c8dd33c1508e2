/*
 * Builds query parameters for XML_TICKETTYPE_REQUEST, appending type, tariff and the date-time
 * pair only when each is non-null, and outputFormat only when non-empty.
 */
package net.belteria.ticketing.http.generator

import net.belteria.common.http.URLBuilder
import net.belteria.common.util.DateTime
import net.belteria.efa.http.EFARequestGenerator
import net.belteria.efa.model.EFA

class TicketTypeRequestGenerator(r: EFARequestGenerator? = null) : EFARequestGenerator(r) {

    var type: String? = null
    var tariff: String? = null
    var dateTime: DateTime? = null

    /**
     * Only a TicketTypeRequestGenerator source has its fields copied; any other generator is
     * passed to the base constructor alone.
     */
    init {
        if (r != null && r is TicketTypeRequestGenerator) {
            type = r.type
            tariff = r.tariff
            dateTime = r.dateTime
        }
    }

    /**
     * Runs after init, so these arguments override anything copied from generator.
     */
    constructor(type: String, tariff: String, dateTime: DateTime, generator: EFARequestGenerator?) : this(generator) {
        this.type = type
        this.tariff = tariff
        this.dateTime = dateTime
    }

    override val requestName: String = "XML_TICKETTYPE_REQUEST"

    override fun appendParameters(efa: EFA, builder: URLBuilder) {
        type?.let {
            builder.parameters.append("type", it)
        }
        tariff?.let {
            builder.parameters.append("tariff", it)
        }
        // Both date and time come from the same DateTime in the EFA instance's time zone.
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
         * While unset, default returns EFARequestGenerator.default; assigning it affects only this
         * class.
         */
        private var defaultGenerator: EFARequestGenerator? = null

        var default: EFARequestGenerator
            get() = defaultGenerator ?: EFARequestGenerator.default
            set(value) { defaultGenerator = value }
    }
}
