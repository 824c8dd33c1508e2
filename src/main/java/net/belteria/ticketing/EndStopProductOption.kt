/*
 * Serializable product option holding a chosen end stop; it validates only once a stop with a
 * non-empty id is set.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.TicketStop
import net.belteria.ticketing.util.StringMapSerializer

@Serializable
data class EndStopProductOption(
    override val optionKey: String = key,
    override val isVisible: Boolean = true,
    override val initialData: TicketStop? = null,
    override val isFixed: Boolean = false,
    override val isOptional: Boolean = false,

    @Serializable(with = StringMapSerializer::class)
    var filter: Map<String,String> = mapOf<String, String>()

    ): ProductOption<TicketStop>(){


    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it.
     */
    override var actualData: TicketStop? = null


    override fun validate(): Boolean{

        if(!actualData.let{ it != null }) return false
        // Also rejects a stop whose id is null.
        if(actualData?.id.isNullOrEmpty()) return false

        return true

    }

    companion object{
        /**
         * Default value for optionKey.
         */
        const val key: String = "EndStop"
    }


}
