@file:JvmName("PolygonKt")

package net.belteria.common.geo

/**
 * An empty list yields BoundingBox.empty; union starts from the first box, not from empty.
 */
fun List<Polygon>.boundingBox(): BoundingBox = run {
    var result = BoundingBox.empty
    if (isNotEmpty()) {
        result = get(0).boundingBox
        forEach { result = result.union(it.boundingBox) }
    }
    result
}
