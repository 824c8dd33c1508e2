/*
 * Serializable journey of legs plus rating, flags, optional fare and interchange count, all with
 * defaults.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable

@Serializable
data class Journey(
	val legs: List<Leg> = emptyList(),
	val rating: Int = 0,
	val isAdditional: Boolean = false,
	val isRealtimeOnlyInformative: Boolean = false,
	val fare: Fare? = null,
	val interchanges: Int = 0
) {
	/**
	 * Prints only the legs and leaves out rating, fare and flags.
	 */
	override fun toString(): String {
		return "Journey(legs=$legs)"
	}
}
