/*
 * Identifies a beacon by uuid, major and minor, with an optional distance that defaults to -1.0.
 */
package net.belteria.common.util

data class Beacon(
    val uuid: String,
    val major: Int,
    val minor: Int,
    val distance: Double = -1.0
) {
    // The distance is not part of a beacon's identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as Beacon

        if (uuid != other.uuid) return false
        if (major != other.major) return false
        return minor == other.minor
    }

    /**
     * Hashes exactly the fields equals compares, so two readings of one beacon at different
     * distances land in one set or map entry.
     */
    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + major
        result = 31 * result + minor
        return result
    }
}
