/*
 * Serializable product option holding an optional Passenger, keyed by default under the companion
 * constant; it is visible, not fixed and optional unless the caller passes other values.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

/* ----------------------------------- PassengerInfoProductOption ------------------------------ */
@Serializable data class PassengerInfoProductOption(
    override val optionKey: String = key,
    override val isVisible: Boolean = true,
    override val isFixed: Boolean = false,
    override val isOptional: Boolean = true,
    override val initialData: Passenger? = null
) : ProductOption<Passenger>() {
    /**
     * Starts null, so a new option passes validate until a passenger is set; as a body property it
     * is left out of the data class's equals, hashCode and copy.
     */
    override var actualData: Passenger? = null

    // No passenger entered yet counts as valid; otherwise both names are required.
    override fun validate(): Boolean =
        actualData == null || (!actualData?.firstName.isNullOrEmpty() && !actualData?.lastName.isNullOrEmpty())

    /**
     * Used as the default optionKey.
     */
    companion object { const val key = "PassengerInfo" }
}
