/*
 * Holds a serializable model of one info item whose nested Properties, Attachment and Affected
 * classes mirror nested objects in the decoded data. Every property has a default, so keys missing
 * from the input decode to empty strings, empty lists, -1 or null instead of failing.
 */
package net.belteria.efa.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Info(
    val additionalText: String = "",
    val affected: Affected? = null,
    val blockingType: String = "",
    val content: String = "",
    val id: String = "",
    val image: String = "",
    val priority: String = "",
    val properties: Properties? = null,
    val providerCode: String = "",
    val subtitle: String = "",
    val timestamps: Timestamps? = null,
    val title: String = "",
    val type: String = "",
    val url: String = "",
    val urlText: String = "",
    val version: String = ""
) {

    /**
     * Replaces the generated toString so that printing an Info shows only id and type, not the
     * long text fields.
     */
    override fun toString(): String = "Info(id=$id, type=$type)"

    /**
     * The several text fields each default to an empty string when their key is absent.
     */
    @Serializable
    data class Properties(
        val additionalLinks: List<Attachment> = listOf(),
        val attachments: List<Attachment> = listOf(),
        val disruption: String = "",
        val htmlText: String = "",
        val infoType: String = "",
        val publisher: String = "",
        val smsText: String = "",
        val speechText: String = "",
        val timetableChange: String = "",
        val wapText: String = ""
    )

    /**
     * The incoming key "ID" maps to id. A size of -1 marks a missing size, which keeps it distinct
     * from a real size of 0.
     */
    @Serializable
    data class Attachment(
        @SerialName("ID")
        val id: String = "",
        val fileName: String = "",
        val linkTarget: String = "",
        val linkText: String = "",
        val path: String = "",
        val size: Int = -1,
        val subtitle: String = "",
        val type: String = "",
        val url: String = "",
        val virtPath: String = ""
    )

    /**
     * Each list defaults to empty, so callers can iterate without null checks.
     */
    @Serializable
    data class Affected(
        val lines: List<Transportation> = listOf(),
        val places: List<Location> = listOf(),
        val stops: List<Location> = listOf()
    )

}
