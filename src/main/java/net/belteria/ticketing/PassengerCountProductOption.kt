/*
 * A serializable product option that holds a chosen passenger count and accepts it only if it is
 * one of the allowed counts.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class PassengerCountProductOption(
    val availableNumberOfPassengers: List<Int>,
    override val optionKey: String = "PassengerCount",
    override val isVisible: Boolean = true,
    override val isFixed: Boolean = false,
    override val initialData: Int? = null,
    override val isOptional: Boolean = false,
) :
    ProductOption<Int>() {
    override var actualData: Int? = null

    /**
     * A null actualData always fails, because the list of Int cannot hold null.
     */
    override fun validate(): Boolean = availableNumberOfPassengers.contains(actualData)

    companion object {
        // Matches the default optionKey.
        const val key = "PassengerCount"
    }
}
