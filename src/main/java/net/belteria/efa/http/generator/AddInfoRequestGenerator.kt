/*
 * Builds the XML_ADDINFO_REQUEST URL by adding optional filters on top of the parameters of the
 * base EFARequestGenerator. Callers set the public filter fields, then appendParameters writes the
 * base parameters first and afterwards one parameter per set filter, skipping nulls, empty strings
 * and empty lists. Constructing from another AddInfoRequestGenerator carries its filters over, and
 * the companion's default falls back to the base default until one is assigned.
 */
package net.belteria.efa.http.generator

import net.belteria.common.http.URLBuilder
import net.belteria.common.util.DateTime
import net.belteria.efa.http.EFARequestGenerator
import net.belteria.efa.model.EFA

class AddInfoRequestGenerator(
        r:EFARequestGenerator? = null) : EFARequestGenerator(r) {

    override val requestName = "XML_ADDINFO_REQUEST"

    /**
     * Null, empty-string and empty-list filters are left out of the request entirely, so these
     * defaults mean no filtering.
     */
    var filterValidIntervalStart: DateTime? = null
    var filterValidIntervalEnd: DateTime? = null
    var filterDatePublication: DateTime? = null
    var filterDateValid: DateTime? = null
    var filterPublicationStatus = ""
    var filterProviderCode = ""
    var filterSourceSystemName = listOf<String>()
    var filterOMC = listOf<String>()
    var filterOMC_PlaceID = listOf<String>()
    var filterInfoID = ""
    var filterInfoType = listOf<String>()

    init {
        isLocationServerActive = true

        // copy the filters when built from another add-info generator
        r?.let { req ->
            if(req is AddInfoRequestGenerator) {
                // A source of any other generator type passes only what the base constructor takes
                // from it, and the filters here keep their defaults.
                filterValidIntervalStart = req.filterValidIntervalStart
                filterValidIntervalEnd = req.filterValidIntervalEnd
                filterDatePublication = req.filterDatePublication
                filterDateValid = req.filterDateValid
                filterPublicationStatus = req.filterPublicationStatus
                filterProviderCode = req.filterProviderCode
                filterSourceSystemName = req.filterSourceSystemName
                filterOMC = req.filterOMC
                filterOMC_PlaceID = req.filterOMC_PlaceID
                filterInfoID = req.filterInfoID
                filterInfoType = req.filterInfoType
            }
        }
    }

    override fun appendParameters(efa: EFA, builder: URLBuilder) {
        super.appendParameters(efa, builder)

        // Dates are written with the pattern dd-MM-yyyy: two-digit day, two-digit month and
        // four-digit year joined by hyphens.
        filterValidIntervalStart?.also { builder.parameters.append("filterValidIntervalStart", it.format("dd-MM-yyyy")) }
        filterValidIntervalEnd?.also { builder.parameters.append("filterValidIntervalEnd", it.format("dd-MM-yyyy")) }
        filterDatePublication?.also { builder.parameters.append("filterDatePublication", it.format("dd-MM-yyyy")) }
        filterDateValid?.also { builder.parameters.append("filterDateValid", it.format("dd-MM-yyyy")) }
        if(filterPublicationStatus.isNotEmpty()) builder.parameters.append("filterPublicationStatus", filterPublicationStatus)
        if(filterProviderCode.isNotEmpty()) builder.parameters.append("filterProviderCode", filterProviderCode)
        // List filters repeat the same parameter name once per element, so filterOMC = [a, b]
        // appends filterOMC=a and then filterOMC=b.
        for(x in filterSourceSystemName) builder.parameters.append("filterSourceSystemName", x)
        for(x in filterOMC) builder.parameters.append("filterOMC", x)
        for(x in filterOMC_PlaceID) builder.parameters.append("filterOMC_PlaceID", x)
        if(filterInfoID.isNotEmpty()) builder.parameters.append("filterInfoID", filterInfoID)
        for(x in filterInfoType) builder.parameters.append("filterInfoType", x)
    }

    companion object {

        /**
         * The getter returns EFARequestGenerator.default while this is null, and assigning null
         * restores that fallback.
         */
        private var defaultGenerator:EFARequestGenerator?=null
        var default
            get():EFARequestGenerator = defaultGenerator ?: EFARequestGenerator.default
            set(value){ defaultGenerator = value }
    }
}
