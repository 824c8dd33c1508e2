/*
 * Holds one transport line's data as decoded by kotlinx.serialization, with nested product,
 * operator and properties records. Every field has a default, so keys missing from the input
 * decode to empty strings, -1, false, 0 or null rather than failing.
 */
package net.belteria.efa.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only toString is overridden, so equals, hashCode and copy still use all ten fields.
 */
@Serializable
data class Transportation(
    val id: String = "",
    val description: String = "",
    val disassembledName: String = "",
    val name: String = "",
    val number: String = "",
    val operator: Operator? = null,
    val product: Product? = null,
    val properties: Properties? = null,
    val origin: Location? = null,
    val destination: Location? = null
) {
    // Only a subset of the fields is included in the string form
    override fun toString(): String =
        "Transportation(id=$id, name=$name, product=$product, origin=$origin, destination=$destination)"

    /**
     * The "class" key maps to cls because class is a Kotlin keyword, and -1 marks an absent
     * number.
     */
    @Serializable
    data class Product(
        val id: Int = -1,
        @SerialName("class")
        val cls: Int = -1,
        val name: String = "",
        val iconId: Int = -1
    )

    @Serializable
    data class Operator(
        val id: String = "",
        val name: String = "",
        val code: String = ""
    )

    /**
     * An absent tripCode decodes to 0, so it can't be told apart from a real 0.
     */
    @Serializable
    data class Properties(
        val trainName: String = "",
        val trainType: String = "",
        val isTTB: Boolean = false,
        val isSTT: Boolean = false,
        val isROP: Boolean = false,
        val tripCode: Int = 0,
        val validity: TimePeriod? = null,
        val version: String = "",
        val specialFares: String = ""
    )
}
