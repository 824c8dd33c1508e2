/*
 * Feeds hand-written JSON to each response parser's parse function and checks the typed objects it
 * returns. The head, stop, transportation and journey texts are spliced into several responses.
 * One stop object is thus read as a stop finder location, a coord location, a departure location
 * and a leg origin. Timestamps are compared in seconds since 1970 through the at helper, which
 * runs ISO8601Formatter on the same text. The last tests cover null, truncated and wrongly typed
 * input, which every parser turns into null, and a location's JSON round trip.
 */
package net.belteria.efa.http.response

import net.belteria.common.util.ISO8601Formatter
import net.belteria.efa.model.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class EFAResponseParseTest {

    /**
     * Shared top-level fields, spliced without braces into a response object; the system message
     * carries a negative code.
     */
    private val head = """"version": "10.4", "serverInfo": {"serverID": "efa1", "calcTime": 12.5},
        "systemMessages": [{"code": -8011, "module": "BROKER", "type": "error", "text": "no trips"}]"""
    /**
     * The coord array is latitude then longitude, and the properties mix plain values with the
     * downloads and coordInfoDetails objects.
     */
    private val stop = """{"id": "de:05113:9289", "name": "Essen Hbf", "type": "stop", "coord": [51.45, 7.01],
        "parent": {"id": "place1", "name": "Essen", "type": "locality"},
        "properties": {"stopId": "20009289", "area": 2, "downloads": [{"type": "SM", "url": "/sm.pdf", "size": 1024}],
            "coordInfoDetails": {"type": "BIKE", "station": {"slots": [{"totalSlots": 10, "emptySlots": 4}]}}}}"""
    private val transportation = """{"id": "ddb:90E01", "name": "S-Bahn S1", "number": "S1", "product": {"id": 2, "class": 1, "name": "S-Bahn"},
        "properties": {"tripCode": 1234, "validity": {"from": "2024-01-01T00:00:00Z", "to": "2024-12-14T23:59:00Z"}}}"""

    /**
     * The !! throws if the text does not parse, failing the test instead of comparing null.
     */
    private fun at(iso: String) = ISO8601Formatter.parse(iso)!!.secondsSince1970

    @Test
    fun stopFinder() {
        // The unknown top-level key must be ignored, not rejected.
        val response = StopFinderRequestResponse.parse("""{$head, "locations": [$stop], "unknownKey": 1}""")!!
        assertEquals("10.4", response.version)
        assertEquals("efa1", response.serverInfo?.serverID)
        assertEquals(-8011, response.systemMessages.single().code)
        val location = response.locations.single()
        assertEquals(listOf("de:05113:9289", "Essen Hbf", "stop", "Essen"),
            listOf(location.id, location.name, location.type, location.parent?.name))
        // A delta of 0.0 demands the exact double.
        assertEquals(51.45, location.coord!!.lat, 0.0)
        assertEquals(7.01, location.coord!!.lon, 0.0)
    }

    @Test
    fun coord() {
        val response = CoordRequestResponse.parse("""{"locations": [$stop], "error": {"message": "partly"}}""")!!
        assertEquals("partly", response.error?.message)
        val properties = response.locations.single().properties!!
        // other keys stay as text; downloads and coordInfoDetails are read into their classes
        assertEquals(mapOf("stopId" to "20009289", "area" to "2"), properties.values)
        // downloads and coordInfoDetails are left out of values and read here through their own
        // fields.
        assertEquals(1024, properties.downloads.single().size)
        assertEquals(4, properties.coordInfoDetails?.station?.slots?.single()?.emptySlots)
    }

    @Test
    fun addInfo() {
        val response = AddInfoRequestRequestResponse.parse("""{"timeStamp": "2024-03-05T09:07:00Z", "infos": {"current": [
            {"id": "i1", "type": "lineInfo", "title": "Works", "affected": {"lines": [$transportation]},
             "properties": {"smsText": "S1 off", "attachments": [{"ID": "a1", "size": 7}]},
             "timestamps": {"creation": "2024-03-01T08:00:00Z", "availability": {"from": "2024-03-01T08:00:00Z"},
                "validity": [{"from": "2024-03-04T00:00:00Z", "to": "2024-03-10T00:00:00Z"}]}}]}}""")!!
        // The response timestamp must equal what ISO8601Formatter gives for the same text.
        assertEquals(at("2024-03-05T09:07:00Z"), response.timeStamp?.secondsSince1970)
        val info = response.infos.current.single()
        assertEquals(listOf("i1", "Works", "S1 off", "a1", "S1"),
            listOf(info.id, info.title, info.properties?.smsText, info.properties?.attachments?.single()?.id,
                info.affected?.lines?.single()?.number))
        assertEquals(at("2024-03-01T08:00:00Z"), info.timestamps?.availability?.from?.secondsSince1970)
        // A missing to field gives null, not a default time.
        assertNull(info.timestamps?.availability?.to)
        assertEquals(at("2024-03-10T00:00:00Z"), info.timestamps?.validity?.single()?.to?.secondsSince1970)
    }

    @Test
    fun departure() {
        val response = DepartureRequestResponse.parse("""{"locations": [$stop], "stopEvents": [{"location": $stop,
            "transportation": $transportation, "departureTimePlanned": "2024-03-05T09:07:00Z",
            "departureTimeEstimated": "2024-03-05T09:09:00Z", "isRealtimeControlled": true}]}""")!!
        val event = response.stopEvents.single()
        assertEquals(at("2024-03-05T09:07:00Z"), event.departureTimePlanned.secondsSince1970)
        assertEquals(at("2024-03-05T09:09:00Z"), event.departureTimeEstimated?.secondsSince1970)
        // The product's JSON key class is read into the cls property.
        assertEquals(1, event.transportation.product?.cls)
        assertEquals(at("2024-12-14T23:59:00Z"), event.transportation.properties?.validity?.to?.secondsSince1970)
        // a stop event without its planned time is malformed
        assertNull(DepartureRequestResponse.parse("""{"stopEvents": [{"location": $stop, "transportation": {}}]}"""))
    }

    /**
     * One journey with one leg, used both as a trip response journey and as a recalculated trip;
     * its destination has only id and name.
     */
    private val journey = """{"rating": 3, "interchanges": 1, "fare": {"tickets": [{"id": "EZ", "priceBrutto": 3.1}]},
        "legs": [{"duration": 600, "origin": $stop, "destination": {"id": "d", "name": "Bochum Hbf"},
            "transportation": $transportation, "coords": [[51.45, 7.01], [51.47, 7.2]],
            "footPathInfo": [{"position": "AFTER", "duration": 120}],
            "interchange": {"desc": "walk", "type": 100, "coords": [[51.47, 7.2]]}}]}"""

    @Test
    fun trip() {
        val leg = TripRequestResponse.parse("""{$head, "journeys": [$journey]}""")!!.journeys.single().legs.single()
        assertEquals(listOf("Essen Hbf", "Bochum Hbf"), listOf(leg.origin?.name, leg.destination?.name))
        // coords holds latitude and longitude pairs, so index 1 is the second point and lon is its
        // second number.
        assertEquals(7.2, leg.coords[1].lon, 0.0)
        assertEquals("AFTER", leg.footPathInfo.single().position)
        assertEquals(120, leg.footPathInfo.single().duration)
        assertEquals(100, leg.interchange?.type)
    }

    @Test
    fun recalcWayPoints() {
        val trip = RecalcWayPointsRequestResponse.parse("""{"trips": [$journey]}""")!!.trips.single()
        // priceBrutto is a Float, so the expected value is the float literal 3.1f.
        assertEquals(3.1f, trip.fare!!.tickets.single().priceBrutto)
        assertEquals(600, trip.legs.single().duration)
    }

    @Test
    fun malformedOrNullGivesNull() {
        // All six parsers take a nullable String, so they share one list and one loop.
        val parsers = listOf<(String?) -> Any?>(StopFinderRequestResponse::parse, CoordRequestResponse::parse,
            AddInfoRequestRequestResponse::parse, DepartureRequestResponse::parse, TripRequestResponse::parse,
            RecalcWayPointsRequestResponse::parse)
        for (parse in parsers) {
            assertNull(parse(null))
            assertNull(parse("""{"locations": [{"id": """))
            // Well-formed JSON with a number where a list belongs still gives null; each key
            // targets a different parser's list.
            assertNull(parse("""{"version": "1", "locations": 5, "journeys": 5, "trips": 5, "infos": 5}"""))
        }
        // a coordinate needs two numbers
        assertNull(StopFinderRequestResponse.parse("""{"locations": [{"coord": [51.45]}]}"""))
    }

    @Test
    fun locationJsonRoundTrip() {
        val location = StopFinderRequestResponse.parse("""{"locations": [$stop]}""")!!.locations.single()
        // toJson followed by fromJson must keep properties equal, downloads and coordInfoDetails
        // included.
        val back = Location.fromJson(location.toJson())!!
        assertEquals(location.properties, back.properties)
        assertEquals(location.parent?.id, back.parent?.id)
        // Built from an id and a name, a location is queried as any type.
        val built = Location("de:05124:4", "Wuppertal Hbf")
        assertEquals(listOf("Wuppertal Hbf", "any", "de:05124:4"), listOf(built.name, built.queryType(), built.queryId()))
    }
}
