package net.belteria.common.geo

/**
 * An empty list yields BoundingBox.empty.
 */
fun List<Coordinate2d>.boundingBox(): BoundingBox =
    if (isEmpty()) BoundingBox.empty
    else BoundingBox(minOf { it.x }, maxOf { it.y }, maxOf { it.x }, minOf { it.y })

/**
 * Planar distance from coord to the polyline through the points; a single point gives the distance
 * to it and an empty list infinity.
 */
fun List<Coordinate2d>.planarDistance(coord: Coordinate2d): Double = when (size) {
    // Infinity, so any real distance compares smaller.
    0 -> Double.POSITIVE_INFINITY
    1 -> first().distance(coord)
    else -> zipWithNext().minOf { (a, b) -> minDistanceToSegment(coord, a, b) }
}

/**
 * Distance in metres on the earth from coord to the nearest point of the polyline, all in Web
 * Mercator metres; an empty list gives infinity.
 */
fun List<Coordinate2d>.mrcvDistance(coord: Coordinate2d): Double {
    val nearest = when (size) {
        0 -> return Double.POSITIVE_INFINITY
        1 -> first()
        else -> zipWithNext().map { (a, b) -> nearestPointOnSegment(coord, a, b) }
            .minBy { coordinatePlanarDistanceSquared(coord, it) }
    }
    // The nearest point is chosen by planar distance; only that final pair is measured in earth
    // metres.
    return coordinateMRCVDistance(coord, nearest)
}

private fun nearestPointOnSegment(p: Coordinate2d, a: Coordinate2d, b: Coordinate2d): Coordinate2d {
    val dx = b.x - a.x
    val dy = b.y - a.y
    // A zero-length segment would divide by zero; its only point is a.
    if (dx == 0.0 && dy == 0.0) return a
    // Projection onto a→b clamped to the segment. For a=(0,0), b=(10,0), p=(15,3): t=1.5, clamped
    // to 1, which gives b.
    val t = (((p.x - a.x) * dx + (p.y - a.y) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
    return Coordinate2d(a.x + dx * t, a.y + dy * t)
}
