/*
 * Builds the query parameters for an XML_COORD_REQUEST. Settings are mutable properties,
 * optionally copied from an earlier generator at construction. appendParameters writes the base
 * parameters first, then only those settings that differ from their defaults. Filters are numbered
 * from 1 and write their own parameters through CoordFilter, and points are formatted together
 * with the map name. The companion object keeps a replaceable default generator that falls back to
 * the base class default.
 */
package net.belteria.efa.http.generator

import net.belteria.common.geo.BoundingBox
import net.belteria.common.geo.Coordinate
import net.belteria.common.http.URLBuilder
import net.belteria.efa.http.EFARequestGenerator
import net.belteria.efa.model.EFA

class CoordRequestGenerator(r: EFARequestGenerator? = null) : EFARequestGenerator(r) {

    var filters: List<CoordFilter> = listOf()
    var boundingBox: BoundingBox = BoundingBox.empty
    var coord: Coordinate? = null
    var radius = 0f
    var coordRadius = ""
    var max = 0
    var parkObjInfoRealtime = false
    var parkObjInfo = false
    var parkingMinDistance = 0
    var parkingMaxDistance = 0
    var parkingSearchMethod = ""
    var parkingType = ""
    var vehSpec = false
    var vehAvail = false
    var vehAtStation = false
    var vehSM = ""
    var vehSR = false
    var vehPId = listOf<String>()
    var vehOpArId = listOf<String>()
    var inclFilter = false

    /**
     * Turns on the location server flag, then copies every setting only when the given generator
     * is itself a CoordRequestGenerator; any other generator is handled by the superclass alone.
     * Filter and id lists are shared by reference rather than duplicated.
     */
    init {
        isLocationServerActive = true
        if (r != null && r is CoordRequestGenerator) {
            inclFilter = r.inclFilter
            filters = r.filters
            boundingBox = r.boundingBox
            coord = r.coord
            radius = r.radius
            coordRadius = r.coordRadius
            max = r.max
            parkObjInfoRealtime = r.parkObjInfoRealtime
            parkObjInfo = r.parkObjInfo
            parkingMinDistance = r.parkingMinDistance
            parkingMaxDistance = r.parkingMaxDistance
            parkingSearchMethod = r.parkingSearchMethod
            parkingType = r.parkingType
            vehSpec = r.vehSpec
            vehAvail = r.vehAvail
            vehAtStation = r.vehAtStation
            vehSM = r.vehSM
            vehSR = r.vehSR
            vehPId = r.vehPId
            vehOpArId = r.vehOpArId
        }
    }

    override val requestName = "XML_COORD_REQUEST"

    override fun appendParameters(efa: EFA, builder: URLBuilder) {
        // The base request parameters are appended before any coordinate-specific ones.
        super.appendParameters(efa, builder)
        if (inclFilter) {
            builder.parameters.append("inclFilter", "1")
        }
        // Filter indices are 1-based, so the first filter writes names such as type_1 and the
        // second type_2.
        filters.forEachIndexed { idx, filter ->
            filter.fillParameters(idx + 1, builder.parameters)
        }
        // The left/top and right/bottom corners are sent as two colon-joined points, e.g.
        // boundingBoxLU=left:top:mapName, alongside a boundingBox=1 flag.
        if (!boundingBox.isEmpty()) {
            builder.parameters.append("boundingBox", "1")
            builder.parameters.append("boundingBoxLU", coordString(boundingBox.left, boundingBox.top))
            builder.parameters.append("boundingBoxRL", coordString(boundingBox.right, boundingBox.bottom))
        }
        coord?.apply {
            builder.parameters.append("coord", coordString(x, y))
        }
        if (max > 0) {
            builder.parameters.append("max", max.toString())
        }

        if (parkObjInfo) {
            builder.parameters.append("parkObjInfo", "1")

        }
        if (parkObjInfoRealtime) {
            builder.parameters.append("parkObjInfoRealtime", "1")
        }
        if (parkingMaxDistance > 0) {
            builder.parameters.append("parkingMaxDistance", parkingMaxDistance.toString())
        }
        if (parkingMinDistance > 0) {
            builder.parameters.append("parkingMinDistance", parkingMinDistance.toString())
        }
        if (parkingSearchMethod.isNotEmpty()) {
            builder.parameters.append("parkingSearchMethod", parkingSearchMethod)
        }
        if (parkingType.isNotEmpty()) {
            builder.parameters.append("parkingType", parkingType)
        }
        if (vehAtStation) {
            builder.parameters.append("vehAtStation", "1")
        }
        if (vehAvail) {
            builder.parameters.append("vehAvail", "1")
        }
        if (vehSM.isNotEmpty()) {
            builder.parameters.append("vehSM", vehSM)
        }
        if (vehSR) {
            builder.parameters.append("vehSR", "1")
        }
        if (vehSpec) {
            builder.parameters.append("vehSpec", "1")
        }
        // Each id becomes its own numbered parameter starting at 1, e.g. two ids give vePId1 and
        // vePId2.
        vehPId.forEachIndexed { i, s ->
            builder.parameters.append("vePId${i+1}", s)
        }
        vehOpArId.forEachIndexed { i, s ->
            builder.parameters.append("vehOpArId${i+1}", s)
        }
    }

    /**
     * Formats a point as x:y followed by the inherited mapName.
     */
    private fun coordString(x: Double, y: Double) = "$x:$y:$mapName"

    /**
     * Until a generator is assigned, reading default returns EFARequestGenerator.default.
     */
    companion object {
        private var generator: EFARequestGenerator? = null
        var default: EFARequestGenerator
            get() = generator ?: EFARequestGenerator.default
            set(value) {generator = value}
    }

}
