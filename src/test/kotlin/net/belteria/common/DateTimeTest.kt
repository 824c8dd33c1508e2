package net.belteria.common

import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601Formatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DateTimeTest {
    @Test
    fun roundTripsThroughIso8601() {
        val dateTime = DateTime(2024, 1, 5, 8, 30)
        val text = ISO8601Formatter.format(dateTime)
        assertTrue(text, text.startsWith("2024-01-05T08:30:00.000"))
        assertEquals(dateTime, ISO8601Formatter.parse(text))
        assertEquals(dateTime, ISO8601Formatter.parse(dateTime.toString()))
        assertEquals(listOf(2024, 1, 5, 8, 30), with(dateTime) { listOf(year, month, day, hour, minute) })
    }

    @Test
    fun parseReadsOffsetsAndRejectsBadText() {
        assertEquals(DateTime(0), ISO8601Formatter.parse("1970-01-01T01:00:00+01:00"))
        assertEquals(DateTime(2024, 1, 5), ISO8601Formatter.parse("2024-01-05"))
        assertNull(ISO8601Formatter.parse("05.01.2024"))
        assertNull(ISO8601Formatter.parse(""))
    }

    @Test
    fun dateAndTimeStringsSortInTimeOrder() {
        val early = DateTime(2023, 12, 31, 9, 5)
        val late = DateTime(2024, 2, 1, 18, 45)
        assertTrue(early < late)
        assertTrue(early.date() < late.date())
        assertTrue(early.time() < late.time())
        assertEquals("20231231", early.date())
        assertEquals("0905", early.time())
        assertEquals("1970010100", DateTime(0).format("yyyyMMddHH", "UTC"))
        assertEquals("1970-01-01", DateTime(0).date("UTC").let { "${it.take(4)}-${it.substring(4, 6)}-${it.takeLast(2)}" })
        val today = DateTime(hour = 7, minute = 15)
        assertEquals(DateTime().date(), today.date())
        assertEquals("0715", today.time())
    }
}
