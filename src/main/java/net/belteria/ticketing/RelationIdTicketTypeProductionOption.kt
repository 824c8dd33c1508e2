package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.TicketDetail

@Serializable
data class RelationIdTicketTypeProductionOption(
    override val optionKey: String = "RelationIdTicketType",
    override val initialData: TicketDetail? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: TicketDetail? = null,

    val type: String = "",

    ) : ProductOption<TicketDetail>() {
    companion object {
        /**
         * Same value as the default optionKey.
         */
        const val key = "RelationIdTicketType"
    }

    /**
     * This list starts empty, so validate returns false until it is filled.
     */
    var availableDataList = emptyList<TicketDetail>()


    // Valid when the first relation id of the selected detail is among the available details' first relation ids.
    override fun validate(): Boolean {
        if (actualData == null) return false

        val exp = availableDataList.map { it.relationKeys?.firstOrNull()?.id }
        val act = (actualData as TicketDetail).relationKeys?.firstOrNull()?.id
        // A null id on both sides counts as a match: a selection without relation keys (a null or
        // empty list) passes if any available detail also lacks them.
        return exp.contains(act)

    }

}
