/*
 * Decides by ray casting whether a point lies inside a ring of vertices, and measures the distance
 * to its closed outline, returning zero for points inside.
 */
package net.belteria.common.geo

data class Polygon(val coords: List<Coordinate2d>) {

    val boundingBox by lazy {
        coords.boundingBox()
    }

    // The closed outline: the last vertex joins the first again.
    private val outline by lazy {
        // Repeating the first vertex adds the closing edge for distance checks; an empty vertex
        // list throws NoSuchElementException.
        coords + coords.first()
    }

    fun contains(coord: Coordinate2d) = contains(coord.x, coord.y)

    fun contains(x: Double, y: Double): Boolean {
        if (!boundingBox.contains(x, y)) {
            return false
        }
        // ray casting: toggle for every edge crossed by a ray from the point towards +x
        return coords.fold(
            Pair(coords.last(), false)
        ) { last, cur ->
            val intersect  = ((cur.y > y) != (last.first.y > y) &&
                    x < ((last.first.x - cur.x) * (y - cur.y) / (last.first.y - cur.y)) + cur.x)
            // Each edge starts at the previous vertex, beginning with the last one. For the square
            // (0,0),(2,0),(2,2),(0,2) and the point (1,1), only edge (2,0)-(2,2) toggles, crossing
            // at x=2, so the point is inside.
            Pair(cur, if (intersect) !last.second else last.second)
        }.second
    }

    fun planarDistance(x: Double, y: Double) = planarDistance(Coordinate2d(x, y))

    fun planarDistance(coord: Coordinate2d) = if (contains(coord)) {
        0.0
    } else {
        outline.planarDistance(coord)
    }

    fun mrcvDistance(x: Double, y: Double): Double = mrcvDistance(Coordinate2d(x, y))

    fun mrcvDistance(coord: Coordinate2d): Double = if (contains(coord)) {
        0.0
    } else {
        outline.mrcvDistance(coord)
    }
}

/**
 * An empty list yields BoundingBox.empty.
 */
fun List<Polygon>.boundingBox(): BoundingBox = run {
    var result = BoundingBox.empty
    if (isNotEmpty()) {
        result = get(0).boundingBox
        forEach { result = result.union(it.boundingBox) }
    }
    result
}
