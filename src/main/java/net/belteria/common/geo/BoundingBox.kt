package net.belteria.common.geo

/**
 * An axis-parallel box with y growing upwards, so top >= bottom for a box that holds a point.
 */
data class BoundingBox(val left: Double, val top: Double, val right: Double, val bottom: Double) {

    /**
     * An inverted box holds no point.
     */
    fun isEmpty(): Boolean = left > right || bottom > top

    fun contains(x: Double, y: Double): Boolean = x in left..right && y in bottom..top

    fun union(other: BoundingBox): BoundingBox = when {
        // Empty boxes are skipped so that their infinite bounds never reach a result.
        isEmpty() -> other
        other.isEmpty() -> this
        else -> BoundingBox(minOf(left, other.left), maxOf(top, other.top), maxOf(right, other.right), minOf(bottom, other.bottom))
    }

    companion object {
        /**
         * These are inverted infinities: union with any box gives that box, and contains is always
         * false.
         */
        val empty = BoundingBox(
            Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY
        )
    }
}
