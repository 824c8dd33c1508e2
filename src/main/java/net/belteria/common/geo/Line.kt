/*
 * Holds an open polyline of points; the x/y overloads wrap a point and delegate to list distance
 * helpers, with the bounding box cached lazily.
 */
package net.belteria.common.geo

data class Line(val coords: List<Coordinate2d>) {

    val boundingBox by lazy {
        coords.boundingBox()
    }

    fun distance(x: Double, y: Double): Double = distance(Coordinate2d(x, y))

    fun distance(coord: Coordinate2d): Double = coords.planarDistance(coord)

    fun mrcvDistance(x: Double, y: Double): Double = mrcvDistance(Coordinate2d(x, y))

    fun mrcvDistance(coord: Coordinate2d): Double = coords.mrcvDistance(coord)
}
