/*
 * Serializable coordinate details; every field has a default, so absent keys decode to empty
 * values.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class CoordInfoDetails(
    var type: String = "",
    var providerID: Int = 0,
    var operatingAreaID: String = "",
    var station: Station? = null
)
