/*
 * A serializable product option holding a TicketStop and a string filter map; it counts as valid
 * only once a stop with a non-empty id is chosen.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.TicketStop
import net.belteria.ticketing.util.StringMapSerializer

/**
 * Product option selecting a [TicketStop].
 *
 * @param filter string key/value filter attached to this option
 */

@Serializable
data class StartStopProductOption(
    override val optionKey: String = key,
    override val isVisible: Boolean = true,
    override val initialData: TicketStop? = null,
    override val isFixed: Boolean = false,
    override val isOptional: Boolean = false,
    @Serializable(with = StringMapSerializer::class) var filter: Map<String, String> = mapOf(),
) : ProductOption<TicketStop>() {

    /**
     * Declared in the body, so it is left out of the data class equals, hashCode and copy.
     */
    override var actualData: TicketStop? = null

    /**
     * A stop whose id is null or empty fails.
     */
    override fun validate(): Boolean = actualData != null && actualData?.id.isNullOrEmpty().not()

    companion object {
        // Default optionKey for new instances.
        const val key = "StartStop"
    }
}
