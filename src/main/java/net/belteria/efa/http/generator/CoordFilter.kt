/*
 * Holds one set of filter criteria for a coordinate request and writes it as URL parameters. Each
 * parameter name carries a caller-supplied index suffix, so several filters can appear in one
 * request without clashing.
 */
package net.belteria.efa.http.generator

import net.belteria.common.http.ParametersBuilder

data class CoordFilter(
        val cluster: Int = -1,
        val exclLayers: List<String> = listOf(),
        val inclDrawClasses: List<String> = listOf(),
        val inclPOIH: List<String> = listOf(),
        val type: List<String> = listOf(),
        val exclMots: List<Int> = listOf(),
        val inclMots: List<Int> = listOf()
) {
    internal fun fillParameters(idx: Int, parameters: ParametersBuilder) {
        // Joins list values with colons under the indexed name, e.g. idx 2 with exclMots [1, 3]
        // appends exclMots_2=1:3.
        val append = { name: String, list: List<Any> ->
            parameters.append("${name}_$idx", list.joinToString(":"))
        }
        // Both zero and the default -1 leave cluster out, just as empty lists are skipped below.
        if (cluster > 0) {
            parameters.append("cluster_$idx", cluster.toString())
        }
        if (exclLayers.isNotEmpty()) {
            append("exclLayers", exclLayers)
        }
        if (inclDrawClasses.size > 0) {
            append("inclDrawClasses", inclDrawClasses)
        }
        if (inclPOIH.size > 0) {
            append("inclPOIH", inclPOIH)
        }
        if (type.size > 0) {
            append("type", type)
        }
        if (exclMots.size > 0) {
            append("exclMots", exclMots)
        }
        if (inclMots.size > 0) {
            append("inclMots", inclMots)
        }
    }

}
