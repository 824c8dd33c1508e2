package net.belteria.common

import kotlinx.serialization.json.Json
import net.belteria.common.geo.BoundingBox
import net.belteria.common.geo.Coordinate
import net.belteria.common.geo.Coordinate2d
import net.belteria.common.geo.Line
import net.belteria.common.geo.Polygon
import net.belteria.common.geo.boundingBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeoTest {
    private val square = Polygon(listOf(Coordinate2d(0.0, 0.0), Coordinate2d(4.0, 0.0), Coordinate2d(4.0, 4.0), Coordinate2d(0.0, 4.0)))

    @Test
    fun polygonContainmentAndDistance() {
        assertTrue(square.contains(2.0, 2.0))
        assertFalse(square.contains(5.0, 2.0))
        assertEquals(0.0, square.planarDistance(1.0, 1.0), 1e-9)
        assertEquals(3.0, square.planarDistance(7.0, 2.0), 1e-9)
        // Nearest to the closing edge from the last vertex back to the first.
        assertEquals(3.0, square.planarDistance(-3.0, 2.0), 1e-9)
        val large = Polygon(listOf(Coordinate2d(0.0, 0.0), Coordinate2d(1e5, 0.0), Coordinate2d(1e5, 1e5), Coordinate2d(0.0, 1e5)))
        assertEquals(99885.0, large.mrcvDistance(-1e5, 5e4), 1.0)
        assertEquals(BoundingBox(0.0, 4.0, 4.0, 0.0), square.boundingBox)
        val concave = Polygon(listOf(Coordinate2d(0.0, 0.0), Coordinate2d(4.0, 0.0), Coordinate2d(4.0, 4.0), Coordinate2d(2.0, 1.0), Coordinate2d(0.0, 4.0)))
        assertFalse(concave.contains(2.0, 3.0))
    }

    @Test
    fun lineDistances() {
        val line = Line(listOf(Coordinate2d(0.0, 0.0), Coordinate2d(10.0, 0.0), Coordinate2d(10.0, 10.0)))
        assertEquals(5.0, line.distance(5.0, 5.0), 1e-9)
        assertEquals(5.0, line.distance(-3.0, 4.0), 1e-9)
        // Near the equator a Web Mercator metre is about a metre on the earth.
        assertEquals(5.0, line.mrcvDistance(5.0, 5.0), 0.01)
        // At 60° north a Mercator metre is half a metre on the earth.
        val north = Coordinate2d(0.0, 8399737.89)
        assertEquals(60.0, north.toWGS84().lat, 1e-6)
        assertEquals(50.0, Line(listOf(north, Coordinate2d(1000.0, north.y))).mrcvDistance(Coordinate2d(500.0, north.y + 100.0)), 0.1)
    }

    @Test
    fun boundingBoxRules() {
        assertTrue(BoundingBox.empty.isEmpty())
        assertTrue(listOf<Coordinate2d>().boundingBox().isEmpty())
        val a = BoundingBox(0.0, 2.0, 2.0, 0.0)
        assertEquals(a, BoundingBox.empty.union(a))
        assertEquals(BoundingBox(-1.0, 2.0, 2.0, -3.0), a.union(BoundingBox(-1.0, 1.0, 1.0, -3.0)))
        assertTrue(a.contains(2.0, 0.0))
        assertFalse(a.contains(2.1, 0.0))
        assertEquals(BoundingBox(0.0, 4.0, 4.0, 0.0), listOf(square, Polygon(listOf(Coordinate2d(1.0, 1.0)))).boundingBox())
    }

    @Test
    fun coordinatesSerializeAndMeasure() {
        val coordinate = Coordinate(51.4556, 7.0116)
        assertEquals("[51.4556,7.0116]", Json.encodeToString(Coordinate.serializer(), coordinate))
        assertEquals(coordinate, Json.decodeFromString(Coordinate.serializer(), "[51.4556,7.0116]"))
        assertEquals(Coordinate2d(1.5, 2.5), Json.decodeFromString(Coordinate2d.serializer(), "[1.5,2.5]"))
        assertEquals(Coordinate(51.123457, 7.0), Coordinate(51.1234567, 7.0000001).roundedValues())
        // One degree of latitude is about 111.2 km.
        assertEquals(111195.0, Coordinate(50.0, 7.0).distance(Coordinate(51.0, 7.0)), 1.0)
    }
}
