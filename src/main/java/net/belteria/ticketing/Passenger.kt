/*
 * Holds a passenger's gender, names and birth date as a mutable serializable record, with the
 * birth date encoded in ISO 8601 form.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * Names default to an empty string rather than null, but constructor calls must pass gender and
 * birthDate explicitly, even as null.
 */
@Serializable
data class Passenger(
    var gender: Gender?,
    var firstName: String? = "",
    var lastName: String? = "",
    @Serializable(with = ISO8601DateTimeSerializer::class)
    var birthDate: DateTime?
)
