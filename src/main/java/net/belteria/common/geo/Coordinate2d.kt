/*
 * Holds a Web Mercator position, measures planar distance to another and converts back to WGS84
 * degrees on a sphere of radius 6378137 metres.
 */
package net.belteria.common.geo

import kotlinx.serialization.Serializable
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp

/**
 * A planar position in Web Mercator (EPSG:3857) metres.
 */
@Serializable(with = Coordinate2dSerializer::class)
data class Coordinate2d(val x: Double, val y: Double) {
    fun distance(other: Coordinate2d): Double = coordinatePlanarDistance(this, other)

    /**
     * Inverse spherical Mercator: y = 0 gives latitude 0, x = 6378137·π gives longitude 180.
     */
    fun toWGS84(): Coordinate = Coordinate(
        lat = Math.toDegrees(2 * atan(exp(y / MERCATOR_RADIUS_METERS)) - PI / 2),
        lon = Math.toDegrees(x / MERCATOR_RADIUS_METERS)
    )
}

private const val MERCATOR_RADIUS_METERS = 6378137.0
