/*
 * A serializable product option under the key "ProductNumber" whose string value validates
 * whenever it is non-null.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class ProductNumberProductOption(
    override val optionKey: String = key,
    override val initialData: String? = null,
    override val isFixed: Boolean = false,
    override val isVisible: Boolean = true,
    override val isOptional: Boolean = false,
    override var actualData: String? = ""
) :  ProductOption<String>() {

    override fun validate(): Boolean {
        // The default empty string passes; only an explicit null fails.
        return actualData != null
    }

    companion object {
        const val key = "ProductNumber"
    }


}
