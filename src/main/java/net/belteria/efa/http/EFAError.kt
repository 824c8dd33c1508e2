/*
 * Serializable error body whose message and versions fall back to defaults when absent.
 */
package net.belteria.efa.http

import kotlinx.serialization.Serializable

@Serializable
public data class EFAError(
  val message:String = "",
  val versions: EFAVersions? = null
)
