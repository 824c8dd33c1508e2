package net.belteria.common.util

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object ISO8601Formatter {
    /**
     * XXX writes "Z" for a zero offset and "+01:00" style otherwise.
     */
    private val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

    /**
     * For example 2024-01-05T08:30:00.000+01:00, in the device's time zone.
     */
    fun format(dateTime: DateTime): String =
        formatter.format(Instant.ofEpochMilli(dateTime.millisSince1970).atZone(ZoneId.systemDefault()))

    /**
     * Reads a date and time with or without offset (without one, the device's zone), or a date
     * alone (its start); null for text that is none of these.
     */
    fun parse(text: String): DateTime? {
        // The most specific form is tried first; each later form is tried only if the one before
        // threw.
        val instant = runCatching { OffsetDateTime.parse(text).toInstant() }
            .recoverCatching { LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant() }
            .recoverCatching { LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant() }
            .getOrNull() ?: return null
        return DateTime(instant.toEpochMilli())
    }
}
