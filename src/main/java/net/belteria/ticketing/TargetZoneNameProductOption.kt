/*
 * Option carrying a target zone name as a String under the key "TargetZoneName". It is visible,
 * required and editable by default.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class TargetZoneNameProductOption(
    override val optionKey: String = key,
    override val initialData: String? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: String? = null
) : ProductOption<String>() {

    companion object {
        const val key = "TargetZoneName"
    }

    /**
     * Validity depends only on whether actualData has been set; an empty string still counts as
     * valid.
     */
    override fun validate(): Boolean {
        return actualData != null
    }
}
