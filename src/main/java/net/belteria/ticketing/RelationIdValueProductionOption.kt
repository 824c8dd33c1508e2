/*
 * Serializable product option holding a chosen RelationArea; it is valid only when set and its id
 * matches an allowed area.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.RelationArea

@Serializable
data class RelationIdValueProductionOption(
    override val optionKey: String = "RelationIdValue",
    override val initialData: RelationArea? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: RelationArea? = null
): ProductOption<RelationArea>(){

    /**
     * Left empty, validate rejects every choice.
     */
    var availableDataList = listOf<RelationArea>()

    companion object{

        const val key = "RelationIdValue"

    }

    override fun validate(): Boolean {

        return if (actualData == null) {

            false

        } else {

            // Matches by id alone, so other fields of the area are not compared.
            availableDataList.map { it.id }.contains(actualData!!.id)

        }

    }

}
