/*
 * Serializable value type for one path entry: an optional coordinate, integer measures, text
 * labels and extra info strings; unset numbers default to -1 (distanceUp and distanceDown to 0)
 * and unset text to empty.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.geo.Coordinate
import net.belteria.common.geo.CoordinateSerializer

@Serializable
data class PathDescription(
   @Serializable(with = CoordinateSerializer::class)
   val coord: Coordinate? = null,
   val distanceUp: Int = 0,
   val distanceDown: Int = 0,
   val turnDirection: String = "",
   val manoeuvre: String = "",
   val name: String = "",
   val fromCoordsIndex: Int = -1,
   val toCoordsIndex: Int = -1,
   val skyDirection: Int = -1,
   val duration: Int = -1,
   val cumDuration: Int = -1,
   val distance: Int = -1,
   val cumDistance: Int = -1,
   val addInfo: List<String> = emptyList()
){

   /**
    * Includes only name, manoeuvre and distance, so the coordinate, indices, timings and addInfo
    * never appear in this text.
    */
   override fun toString(): String {
      return "PathDescription(name=$name, manoeuvre=$manoeuvre, distance=$distance)"
   }
}
