package net.belteria.common.util

import kotlinx.serialization.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A point in time, in milliseconds since 1970-01-01T00:00:00Z. Calendar fields and the
 * constructors that take them use the device's time zone.
 */
@Serializable(with = ISO8601DateTimeSerializer::class)
class DateTime(val millisSince1970: Long = System.currentTimeMillis()) : Comparable<DateTime> {

    /**
     * Only the milliseconds are kept; later changes to date do not reach this object.
     */
    constructor(date: Date) : this(date.time)

    /**
     * month counts from 1 (January).
     */
    constructor(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0) : this(
        Calendar.getInstance().run {
            // clear() drops the seconds and milliseconds of now, which set() would leave in place;
            // month 1 becomes Calendar's 0.
            clear()
            set(year, month - 1, day, hour, minute)
            timeInMillis
        }
    )

    /**
     * Today at the given time of day.
     */
    constructor(hour: Int, minute: Int) : this(
        Calendar.getInstance().run {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // The date stays today's in the device's zone; seconds and milliseconds are zeroed.
            timeInMillis
        }
    )

    /**
     * Truncates toward zero: 1999 ms gives 1 s, and -1500 ms gives -1 s.
     */
    val secondsSince1970: Long
        get() = millisSince1970 / 1000

    /**
     * A fresh Calendar on each read, so every field follows the device's current time zone.
     */
    private fun field(field: Int) = Calendar.getInstance().also { it.timeInMillis = millisSince1970 }.get(field)

    val year: Int get() = field(Calendar.YEAR)
    val month: Int get() = field(Calendar.MONTH) + 1
    val day: Int get() = field(Calendar.DAY_OF_MONTH)
    val hour: Int get() = field(Calendar.HOUR_OF_DAY)
    val minute: Int get() = field(Calendar.MINUTE)

    /**
     * Formats with a SimpleDateFormat pattern; an empty time zone id means the device's zone.
     */
    fun format(pattern: String, timeZone: String = ""): String =
        SimpleDateFormat(pattern, Locale.US).apply {
            // An unknown zone id falls back to GMT, as TimeZone.getTimeZone does; Locale.US keeps
            // the digits ASCII.
            if (timeZone.isNotEmpty()) this.timeZone = TimeZone.getTimeZone(timeZone)
        }.format(Date(millisSince1970))

    /**
     * The date as yyyyMMdd, so that dates sort as their strings do.
     */
    fun date(timeZone: String = ""): String = format("yyyyMMdd", timeZone)

    /**
     * The time of day as HHmm, so that times sort as their strings do.
     */
    fun time(timeZone: String = ""): String = format("HHmm", timeZone)

    /**
     * compareTo, equals and hashCode all use millisSince1970 alone, so they agree.
     */
    override fun compareTo(other: DateTime): Int = millisSince1970.compareTo(other.millisSince1970)

    override fun equals(other: Any?): Boolean = other is DateTime && other.millisSince1970 == millisSince1970

    override fun hashCode(): Int = millisSince1970.hashCode()

    /**
     * Uses the local zone, so the same instant prints differently on devices in other zones.
     */
    override fun toString(): String = ISO8601Formatter.format(this)
}
