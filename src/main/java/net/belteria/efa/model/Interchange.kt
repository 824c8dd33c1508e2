/*
 * Serializable interchange record of a coordinate list, a description and an integer type; every
 * field has a default, so missing values still deserialize.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.geo.Coordinate
import net.belteria.common.geo.CoordinateSerializer

@Serializable
data class Interchange(
	val coords: List<@Serializable(with = CoordinateSerializer::class) Coordinate> = emptyList(),
	val desc: String = "",
	val type: Int = 0
)
