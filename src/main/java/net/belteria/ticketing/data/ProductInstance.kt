/*
 * Serializable product record whose fields are all nullable; priceLevel is read from and written
 * to the JSON key pricelevel.
 */
package net.belteria.ticketing.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProductInstance(
    @SerialName("pricelevel") val priceLevel: String?,
    val areaNumber: String?,
    val id: String?,
    val name: String?,
)
