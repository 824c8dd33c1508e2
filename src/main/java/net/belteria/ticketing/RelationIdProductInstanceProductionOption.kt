/*
 * Holds a serializable product option whose value is a ProductInstance, with its default key from
 * the companion constant. Validation accepts the chosen instance only when its id matches an id in
 * availableDataList.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.ticketing.data.ProductInstance

@Serializable
data class RelationIdProductInstanceProductionOption(
    override val optionKey: String = key,
    override val initialData: ProductInstance? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: ProductInstance? = null,
    var priceLevel: String = ""
) : ProductOption<ProductInstance>() {
    companion object {
        const val key = "RelationIdProductInstance"
    }

    // Valid only when the chosen instance's id is among the available instances' ids
    override fun validate(): Boolean {
        if (actualData == null) return false
        return availableDataList.map { it.id }.toList().contains((actualData as ProductInstance).id)
    }

    /**
     * Starts empty, so validate returns false for any choice until callers fill this list.
     */
    var availableDataList = listOf<ProductInstance>()
}
