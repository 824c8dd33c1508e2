/*
 * Holds current and historic info entries plus what they affect; defaults let missing fields
 * decode as empty or null.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Infos(
    val affected: Affected? = null,
    val current: List<Info> = emptyList(),
    val historic: List<Info> = emptyList()
) {
    /**
     * Each affected list defaults to empty when absent.
     */
    @Serializable
    data class Affected(
        val lines: List<Transportation> = emptyList(),
        val places: List<Location> = emptyList(),
        val stops: List<Location> = emptyList()
    )
}
