package net.belteria.ticketing.extension

import java.util.Calendar
import net.belteria.common.util.DateTime

/**
 * The same time of day, the given number of calendar days later (earlier when negative).
 */
fun DateTime.add(days: Int): DateTime =
    DateTime(Calendar.getInstance().apply { timeInMillis = millisSince1970; add(Calendar.DAY_OF_MONTH, days) }.timeInMillis)
