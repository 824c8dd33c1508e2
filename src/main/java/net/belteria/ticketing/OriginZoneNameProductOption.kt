/*
 * Defines a serializable product option that carries an origin zone name as a string and counts as
 * valid once actualData is set.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class OriginZoneNameProductOption(
    override val optionKey: String = key,
    override val initialData: String? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: String? = null
) : ProductOption<String>() {
    /**
     * Only null is rejected here, so an empty or blank actualData still passes validation.
     */
    override fun validate(): Boolean = actualData != null

    companion object {
        const val key = "OriginZoneName"
    }
}
