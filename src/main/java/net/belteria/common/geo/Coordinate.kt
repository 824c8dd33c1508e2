package net.belteria.common.geo

import kotlinx.serialization.Serializable
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.round
import kotlin.math.sin
import kotlin.math.sqrt

fun coordinateDotProduct(a: Coordinate2d, b: Coordinate2d) = a.x*b.x + a.y*b.y

// Calculate the shortest distance from point p to a line described by segment ab
fun minDistanceToSegment(p: Coordinate2d, a: Coordinate2d, b: Coordinate2d): Double {
    val dx = b.x - a.x
    val dy = b.y - a.y

    // A degenerate segment would divide by zero below.
    return if (dx == 0.0 && dy == 0.0) {
        a.distance(p)
    } else {
        // t is the projection of p onto ab as a fraction of its length, e.g. a=(0,0), b=(2,0),
        // p=(1,5) gives t=0.5.
        val t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / (dx.pow(2) + dy.pow(2))
        when {
            // Outside 0..1 the nearest point is the closer endpoint, so the segment is not treated
            // as an infinite line.
            t < 0 -> a.distance(p)
            t > 1 -> b.distance(p)
            else -> p.distance(Coordinate2d(a.x + dx*t, a.y + dy*t))
        }
    }
}

// calculates the planar (2D) distance to another coordinate
// !!! applied to lat/lon it is WRONG
internal fun coordinatePlanarDistance(a: Coordinate2d, b: Coordinate2d): Double
        = sqrt(
    (b.x - a.x).pow(2) + (b.y - a.y).pow(2)
)

/**
 * Converts both points to WGS84 first, so inputs must be in the projection toWGS84 expects.
 */
internal fun coordinateMRCVDistance(a: Coordinate2d, b: Coordinate2d): Double
        = a.toWGS84().distance(b.toWGS84())

internal fun coordinatePlanarDistanceSquared(a: Coordinate2d, b: Coordinate2d)
        = (b.x - a.x).pow(2) + (b.y - a.y).pow(2)

/**
 * A WGS84 position in degrees; x is the longitude and y the latitude, as EFA requests write them.
 */
@Serializable(with = CoordinateSerializer::class)
data class Coordinate(val lat: Double, val lon: Double) {
    val x: Double get() = lon
    val y: Double get() = lat

    /**
     * Both values rounded to six decimal places (about 0.1 m).
     */
    fun roundedValues(): Coordinate = Coordinate(round(lat * 1e6) / 1e6, round(lon * 1e6) / 1e6)

    /**
     * Great-circle (haversine) distance in metres.
     */
    fun distance(other: Coordinate): Double {
        val dLat = Math.toRadians(other.lat - lat)
        val dLon = Math.toRadians(other.lon - lon)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat)) * cos(Math.toRadians(other.lat)) * sin(dLon / 2).pow(2)
        return 2 * EARTH_RADIUS_METERS * asin(sqrt(h))
    }
}

private const val EARTH_RADIUS_METERS = 6371000.0
