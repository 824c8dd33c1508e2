/*
 * Holds an origin zone id as a serializable string product option, valid once actualData is
 * non-null.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class OriginZoneIdProductOption(
  override val optionKey: String = key,
  override val initialData: String? = null,
  override val isFixed: Boolean = false,
  override val isVisible: Boolean = true,
  override val isOptional: Boolean = false,
  override var actualData: String? = null
) : ProductOption<String>() {
  override fun validate(): Boolean {
    return actualData != null
  }

  companion object {
    /**
     * Default for optionKey, so instances built without a key use this value.
     */
    const val key: String = "OriginZoneId"
  }
}
