/*
 * Builds URLs with the EFA request generators for one fixed EFA server description and checks the
 * decoded query parameters, in order. It covers coord, add-info, recalculated way point, ticket
 * type and ticket product requests. The params helper also asserts scheme, host, port and path, so
 * each test checks the whole URL. Further tests cover copies of another generator, where shared
 * settings carry over but kind-specific ones do not. They also cover the static
 * EFARequestGenerator.default that fromDefault builds on, which is swapped and then restored.
 */
package net.belteria.efa.http

import net.belteria.common.geo.BoundingBox
import net.belteria.common.geo.Coordinate
import net.belteria.common.util.DateTime
import net.belteria.efa.http.generator.AddInfoRequestGenerator
import net.belteria.efa.http.generator.CoordFilter
import net.belteria.efa.http.generator.CoordRequestGenerator
import net.belteria.efa.http.generator.RecalcWayPointsRequestGenerator
import net.belteria.efa.http.generator.RecalcWayPointsRequestGenerator.Point
import net.belteria.efa.http.generator.RecalcWayPointsRequestGenerator.Vehicle
import net.belteria.efa.http.generator.RecalcWayPointsRequestGenerator.WayPoint
import net.belteria.efa.model.EFA
import net.belteria.ticketing.http.generator.TicketProductRequestGenerator
import net.belteria.ticketing.http.generator.TicketTypeRequestGenerator
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.URI
import java.net.URLDecoder
import java.util.Date

class EFARequestGeneratorTest {

    /**
     * The time zone is what turns the instant below into the local date and time parameters that
     * later tests expect.
     */
    private val efa = EFA("test", "http", "efa.test", "/efa", 8081).apply { timeZone = "Europe/Berlin" }
    // 2024-03-05 09:07 UTC, 10:07 in Berlin
    private val dateTime = DateTime(Date(1709629620000))
    /**
     * The two parameters that every generator with default settings puts first.
     */
    private val base = listOf("outputFormat" to "rapidJSON", "coordOutputFormat" to "WGS84[dd.ddddd]")

    /** Checks protocol, host, port and path of the URL and returns its decoded parameters in order. */
    private fun params(url: String, requestName: String): List<Pair<String, String>> {
        val uri = URI(url)
        assertEquals("http://efa.test:8081/efa/$requestName", "${uri.scheme}://${uri.host}:${uri.port}${uri.path}")
        // Empty segments are dropped, so an empty or missing query gives an empty list.
        return uri.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
            // Appending "" makes a key with no '=' destructure to an empty value instead of
            // failing: "flag" becomes ("flag", "").
            val (k, v) = it.split("=", limit = 2) + ""
            // Form decoding turns '+' into a space and %3A into ':', so expected values are
            // written in plain text.
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    @Test
    fun coordUrl() {
        val url = CoordRequestGenerator().apply {
            coord = Coordinate(51.5, 7.25)
            max = 5
            inclFilter = true
            // Filters are numbered from 1 in list order: the first one's lists are joined with ':'
            // into type_1 and inclMots_1, and the second yields only cluster_2.
            filters = listOf(CoordFilter(type = listOf("STOP", "POI_POINT"), inclMots = listOf(1, 5)), CoordFilter(cluster = 2))
            // The first two numbers become boundingBoxLU and the last two boundingBoxRL, each
            // followed by the map name.
            boundingBox = BoundingBox(7.0, 51.6, 7.5, 51.4)
            vehPId = listOf("a", "b")
        }.url(efa)
        val mapName = "WGS84[dd.ddddd]"
        // Coordinates go out longitude first, so Coordinate(51.5, 7.25) appears as 7.25:51.5, and
        // the vehicle ids become vePId1 and vePId2 in list order.
        assertEquals(base + listOf("locationServerActive" to "1", "inclFilter" to "1",
            "type_1" to "STOP:POI_POINT", "inclMots_1" to "1:5", "cluster_2" to "2", "boundingBox" to "1",
            "boundingBoxLU" to "7.0:51.6:$mapName", "boundingBoxRL" to "7.5:51.4:$mapName",
            "coord" to "7.25:51.5:$mapName", "max" to "5", "vePId1" to "a", "vePId2" to "b"),
            params(url, "XML_COORD_REQUEST"))
    }

    @Test
    fun addInfoUrl() {
        val url = AddInfoRequestGenerator().apply {
            // Noon on that day in the device's zone, which the request formats in.
            filterDateValid = DateTime(2024, 3, 5, 12, 0)
            filterProviderCode = "VRR"
            filterInfoType = listOf("stopInfo", "lineInfo")
        }.url(efa)
        // The date is written day-month-year, and each info type repeats the filterInfoType key
        // instead of being joined.
        assertEquals(base + listOf("locationServerActive" to "1", "filterDateValid" to "05-03-2024",
            "filterProviderCode" to "VRR", "filterInfoType" to "stopInfo", "filterInfoType" to "lineInfo"),
            params(url, "XML_ADDINFO_REQUEST"))
    }

    @Test
    fun recalcWayPointsUrl() {
        // One way point with one point and one vehicle; its fields become tWP1-prefixed
        // parameters, and the vehicle's three strings are joined by ':' into the trip key.
        val wayPoint = WayPoint(dateTime, listOf(Point(accuracy = 10, gid = "de:1")), listOf(Vehicle("S", "1", "H")))
        val url = RecalcWayPointsRequestGenerator.fromDefault(listOf(wayPoint)).url(efa)
        // Date and time come from dateTime in the EFA time zone as yyyyMMdd and HHmm; targetPerson
        // ADULT is added without being set here.
        assertEquals(base + listOf("tWP1Date" to "20240305", "tWP1Time" to "1007", "tWP1Accuracy" to "10",
            "tWP1Gid" to "de:1", "tWP1Source" to "VEHICLE", "tWP1TripKey" to "S:1:H", "targetPerson" to "ADULT"),
            params(url, "XML_RECALCWAYPOINTS_REQUEST"))
    }

    @Test
    fun ticketTypeAndProductUrls() {
        // Unlike the others, this generator starts with its own type parameter and ends with
        // outputFormat, with no coordOutputFormat.
        val type = TicketTypeRequestGenerator("EZ", "VRR", dateTime, TicketTypeRequestGenerator.default)
        val expected = listOf("tariff" to "VRR", "date" to "20240305", "time" to "1007", "outputFormat" to "rapidJSON")
        assertEquals(listOf("type" to "EZ") + expected, params(type.url(efa), "XML_TICKETTYPE_REQUEST"))
        // a product request built from a type request asks for that type's ticket
        assertEquals(listOf("ticketID" to "EZ") + expected,
            params(TicketProductRequestGenerator(type).url(efa), "XML_TICKETPRODUCT_REQUEST"))
    }

    @Test
    fun builtFromAnotherCarriesSettingsOver() {
        val first = CoordRequestGenerator().apply {
            // An empty outputFormat leaves the parameter out altogether, as both expected lists
            // below show.
            outputFormat = ""
            mapName = "MRCV"
            coord = Coordinate(51.5, 7.25)
            max = 3
        }
        // A copy of the same kind keeps everything, coord and max included.
        assertEquals(listOf("coordOutputFormat" to "MRCV", "locationServerActive" to "1", "coord" to "7.25:51.5:MRCV", "max" to "3"),
            params(CoordRequestGenerator(first).url(efa), "XML_COORD_REQUEST"))
        // another kind takes the shared settings only, the switch included
        assertEquals(listOf("coordOutputFormat" to "MRCV", "locationServerActive" to "1", "targetPerson" to "ADULT"),
            params(RecalcWayPointsRequestGenerator(first).url(efa), "XML_RECALCWAYPOINTS_REQUEST"))
        // filterOMC carries over because the copy is of the same kind.
        val addInfo = AddInfoRequestGenerator().apply { filterOMC = listOf("5113000") }
        assertEquals(base + listOf("locationServerActive" to "1", "filterOMC" to "5113000"),
            params(AddInfoRequestGenerator(addInfo).url(efa), "XML_ADDINFO_REQUEST"))
    }

    @Test
    fun defaultsFallBackToTheSharedDefault() {
        val saved = EFARequestGenerator.default
        // default is global state seen by every test, so it is replaced only inside try and put
        // back in finally, even when an assertion fails.
        try {
            EFARequestGenerator.default = EFARequestGenerator().apply { outputFormat = "XML" }
            // fromDefault takes outputFormat from the replaced default while coordOutputFormat
            // keeps its usual value; an empty way point list adds no tWP parameters.
            assertEquals(listOf("outputFormat" to "XML", "coordOutputFormat" to "WGS84[dd.ddddd]", "targetPerson" to "ADULT"),
                params(RecalcWayPointsRequestGenerator.fromDefault(listOf()).url(efa), "XML_RECALCWAYPOINTS_REQUEST"))
        } finally {
            EFARequestGenerator.default = saved
        }
    }
}
