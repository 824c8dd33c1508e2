/*
 * Serializable product option holding a target zone id, required, visible and editable by default,
 * and valid once actualData is set.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
data class TargetZoneIdProductOption(
  override val optionKey: String = key,
  override val initialData: String? = null,
  override val isFixed: Boolean = false,
  override val isVisible: Boolean = true,
  override val isOptional: Boolean = false,
  override var actualData: String? = null
): ProductOption<String>() {

  override fun validate(): Boolean {
    return actualData != null
  }

  companion object {
    /**
     * Also the default optionKey, so instances built without one share this key.
     */
    const val key = "TargetZoneId"
  }

}
