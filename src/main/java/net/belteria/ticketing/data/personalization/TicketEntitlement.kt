/*
 * Holds one ticket entitlement decoded from serialized data with capitalized keys, tying a user to
 * a list of personalization tickets, with an optional annotation and eligibility and creation
 * timestamps.
 */
package net.belteria.ticketing.data.personalization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * Timestamps are parsed with ISO8601DateTimeSerializer and default to null; tickets come from the
 * "Ticket" key and default to empty, while ID, UserID and Annotation have no defaults.
 */
@Serializable
class TicketEntitlement(

    @SerialName("ID")
    val id: Long,

    @SerialName("UserID")
    val userId: Long,

    @SerialName("Annotation")
    val annotation: String?,

    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("EligibleUntil")
    val eligibleUntil: DateTime? = null,

    @Serializable(with = ISO8601DateTimeSerializer::class)
    @SerialName("Created")
    val created: DateTime? = null,

    @SerialName("Ticket")
    val tickets: List<PersonalizationTicket> = emptyList()
)
