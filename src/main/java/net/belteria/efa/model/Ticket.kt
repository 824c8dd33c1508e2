/*
 * Describes one ticket offer as an immutable serializable record, holding price, tax, leg range
 * and validity terms.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx serialization treats each key as optional and decodes
 * missing ones as empty strings, zero prices or -1.
 */
@Serializable
data class Ticket(
    val id: String = "",
    val name: String = "",
    val comment: String = "",
    val currency: String = "",
    val priceLevel: String = "",
    val priceBrutto: Float = 0.0f,
    val priceNetto: Float = 0.0f,
    val taxPercent: Float = 0.0f,
    val fromLeg: Int = -1,
    val toLeg: Int = -1,

    val net: String = "",
    val person: String = "",
    val travellerClass: String = "",
    val timeValidity: String = "",
    val validMinutes: Int = -1,
    val isShortHaul: String = "",
    val returnsAllowed: String = "",
    val validForOneOperatorOnly: String = "",
    val numberOfChanges: Int = -1,
    val nameValidityArea: String = ""
) {
    /**
     * Replaces the generated toString so output shows only id, name and priceBrutto.
     */
    override fun toString(): String = "Ticket(id=$id, name=$name, priceBrutto=$priceBrutto)"
}
