/*
 * Describes a product option holding a TicketDetail, with defaults for its flags, judged valid by
 * the relation id of its current data.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.TicketDetail

@Serializable
data class RelationIdTicketProductProductOption(
    override val optionKey: String = RelationIdTicketProductProductOption.key,
    override val initialData: TicketDetail? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: TicketDetail? = null,
) : ProductOption<TicketDetail>() {
    // Valid only when the selected ticket carries a non-empty relation id
    override fun validate(): Boolean {
        // Only the first relation key counts; a null actualData, an empty key list or a null id
        // all give null here.
        val s = actualData?.relationKeys?.firstOrNull()?.id
        if (s.isNullOrEmpty()) return false
        return true
    }

    companion object {
        const val key = "RelationIdTicketProduct"
    }
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore these two fields.
     */
    var selectedEfaId: String = ""
    var availableDataList: List<TicketDetail> = listOf()
}
