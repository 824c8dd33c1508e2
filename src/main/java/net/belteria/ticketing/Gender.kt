/*
 * Two constants, serialized by kotlinx under their names, MALE and FEMALE.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
enum class Gender {
    MALE, FEMALE
}
