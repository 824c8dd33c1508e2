/*
 * Describes a product option that restricts the passenger type to an allowed list, which defaults
 * to adult and child, and validates the chosen value against that list.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class PassengerTypeProductOption(
    val validTypes: List<PassengerType> = listOf(PassengerType.ADULT, PassengerType.CHILD),
    override val optionKey: String = key,
    override val isVisible: Boolean = true,
    override val isFixed: Boolean = false,
    override val isOptional: Boolean = false,
    override val initialData: PassengerType? = PassengerType.ADULT
) : ProductOption<PassengerTypeProductOption.PassengerType>() {

    enum class PassengerType {
        ADULT, CHILD
    }

    /**
     * Starts as null, independent of initialData.
     */
    override var actualData: PassengerType? = null

    override fun validate(): Boolean {
        // Null is never in validTypes, so this fails until a type is set, and an empty validTypes
        // rejects every value.
        return validTypes.contains(actualData)
    }

    companion object {
        const val key = "PassengerType"
    }
}
