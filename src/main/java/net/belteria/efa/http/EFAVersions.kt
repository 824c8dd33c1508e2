/*
 * Serializable controller version and interface version bounds, each defaulting to an empty
 * string.
 */
package net.belteria.efa.http

import kotlinx.serialization.Serializable

@Serializable
data class EFAVersions(val controller: String = "", val interfaceMax: String = "", val interfaceMin: String = "")
