/*
 * Models a ticket product option whose value is a DateTime, where a Type decides which parts the
 * customer picks and which are fixed. The companion factories build each Type and set only the
 * fields that type reads. validate checks the chosen actualData against whichever earliest and
 * latest date or time bounds apply to the type, comparing strings from date() and time().
 * orderDateTime then gives the moment to use for the order: the chosen value, fixedDate and
 * fixedTime merged into one value, or a freshly built DateTime.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer

/**
 * The defaults give a visible, editable, required DATE_TIME option under the shared key, and
 * actualData is the only mutable field, holding the customer's choice.
 */
@Serializable
data class DateTimeProductOption(
        override val optionKey: String = key,

        val type: Type = Type.DATE_TIME,

        override val isVisible: Boolean = true,
        override val isFixed: Boolean = false,
        override val isOptional: Boolean = false,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        override val initialData: DateTime? = null,

        @Serializable(with = ISO8601DateTimeSerializer::class)
        val fixedTime: DateTime? = null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        val fixedDate: DateTime? = null,

        @Serializable(with = ISO8601DateTimeSerializer::class)
        val earliestDate: DateTime? = null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        val latestDate: DateTime? = null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        val earliestTime: DateTime? = null,
        @Serializable(with = ISO8601DateTimeSerializer::class)
        val latestTime: DateTime? = null,

        @Serializable(with = ISO8601DateTimeSerializer::class)
        override var actualData: DateTime? = null

) : ProductOption<DateTime>() {

    /**
     * For the four types the customer fills in, this returns actualData as it is, so it stays null
     * until a value is set.
     */
    internal val orderDateTime: DateTime?
        get() = when (type) {
            Type.DATE_TIME, Type.MONTH_YEAR, Type.FIXED_DATE, Type.FIXED_TIME -> actualData
            // Year, month and day come from fixedDate and hour and minute from fixedTime, so any
            // other parts of either are dropped; the !! throws if either is null, and
            // createFixedDateAndTime requires both.
            Type.FIXED_DATE_TIME -> DateTime(fixedDate!!.year, fixedDate.month, fixedDate.day, fixedTime!!.hour, fixedTime.minute)
            // A new DateTime() is built on each read rather than stored, so two reads need not
            // match.
            Type.FIXED_NOW -> DateTime()
        }

    companion object {

        /**
         * Default optionKey for the constructor and every factory below.
         */
        const val key = "DateTime"

        internal fun createFixedNow(
                key: String = DateTimeProductOption.key,
                isVisible: Boolean = true) = DateTimeProductOption(
                optionKey = key,
                type = Type.FIXED_NOW,
                isVisible = isVisible
        )

        internal fun createDateAndTime(
                key: String = DateTimeProductOption.key,
                isVisible: Boolean = true,
                initialDateTime: DateTime? = null,
                earliestDate: DateTime? = null,
                latestDate: DateTime? = null,
                earliestTime: DateTime? = null,
                latestTime: DateTime? = null
        ) = DateTimeProductOption(
                optionKey = key,
                type = Type.DATE_TIME,
                isVisible = isVisible,
                initialData = initialDateTime,
                earliestDate = earliestDate,
                latestDate = latestDate,
                earliestTime = earliestTime,
                latestTime = latestTime
        )

        /**
         * fixedTime is required here although MONTH_YEAR validation reads only the date bounds.
         */
        internal fun createMonthAndYear(
                key: String = DateTimeProductOption.key,
                isVisible: Boolean = true,
                fixedTime: DateTime,
                initialDateTime: DateTime? = null,
                earliestDate: DateTime? = null,
                latestDate: DateTime? = null
        ) = DateTimeProductOption(
                optionKey = key,
                type = Type.MONTH_YEAR,
                isVisible = isVisible,
                initialData = initialDateTime,
                fixedTime = fixedTime,
                earliestDate = earliestDate,
                latestDate = latestDate
        )

        internal fun createFixedTime(
                key: String = DateTimeProductOption.key,
                fixedTime: DateTime,
                isVisible: Boolean = true,
                initialDateTime: DateTime? = null,
                earliestDate: DateTime? = null,
                latestDate: DateTime? = null
        ) = DateTimeProductOption(
                optionKey = key,
                type = Type.FIXED_TIME,
                isVisible = isVisible,
                initialData = initialDateTime,
                fixedTime = fixedTime,
                earliestDate = earliestDate,
                latestDate = latestDate
        )

        internal fun createFixedDate(
                key: String = DateTimeProductOption.key,
                fixedDate: DateTime,
                isVisible: Boolean = true,
                initialDateTime: DateTime? = null,
                earliestTime: DateTime? = null,
                latestTime: DateTime? = null
        ) = DateTimeProductOption(
                optionKey = key,
                type = Type.FIXED_DATE,
                isVisible = isVisible,
                initialData = initialDateTime,
                fixedDate = fixedDate,
                earliestTime = earliestTime,
                latestTime = latestTime
        )

        /**
         * The only factory that marks the option fixed and required and then disables it.
         */
        internal fun createFixedDateAndTime(
                key: String = DateTimeProductOption.key,
                fixedDate: DateTime,
                fixedTime: DateTime,
                isVisible: Boolean = true,
                childProductOptions: List<ProductOption<Any>> = listOf()
        ) = DateTimeProductOption(
                optionKey = key,
                type = Type.FIXED_DATE_TIME,
                isVisible = isVisible,
                isFixed = true,
                isOptional = false,
                fixedDate = fixedDate,
                fixedTime = fixedTime
        ).apply {
            // isEnabled is set through apply because it is not a constructor parameter of this
            // class.
            isEnabled = false
        }

    }

    /**
     * FIXED_NOW takes no bounds and no entered value; orderDateTime builds its value when read.
     */
    enum class Type {
        DATE_TIME,      // use earlies/latest Date + Time
        MONTH_YEAR,     // use earlies/latest Date
        FIXED_TIME,     // use earlies/latest Date
        FIXED_DATE,     // use earlies/latest Time
        FIXED_DATE_TIME, // fixed date, fixed time

        FIXED_NOW
    }

    /**
     * The fixed types pass only while nothing was entered, since their value comes from the fixed
     * fields or from a new DateTime().
     */
    override fun validate(): Boolean = when (type) {
        Type.FIXED_NOW, Type.FIXED_DATE_TIME -> actualData == null
        Type.DATE_TIME, Type.MONTH_YEAR, Type.FIXED_DATE, Type.FIXED_TIME -> isDateTimeInLimits()
    }

    // Limits are compared as formatted date/time strings
    private fun isDateTimeInLimits(): Boolean {
        // A null actualData makes the chosen types fail through the elvis, whatever isOptional
        // says; the lambda itself yields Unit, so the elvis fires only on null.
        actualData?.let { curDateTimeVal ->

            // A month and year is held to the date limits by its month alone (yyyyMM), so any
            // day of the earliest or latest month passes.
            val dateLength = if (type == Type.MONTH_YEAR) 6 else 8

            // Equal-length digit prefixes in the yyyyMM form compare as strings in calendar order,
            // so the earliest bound is inclusive: with a six-character prefix, a choice in the
            // same month as earliestDate passes even on an earlier day.
            if (arrayOf(Type.DATE_TIME, Type.FIXED_TIME, Type.MONTH_YEAR).contains(type)) {
                if (earliestDate != null) {
                    val earliestDateVal = earliestDate.date().take(dateLength)
                    if (earliestDateVal > curDateTimeVal.date().take(dateLength)) {
                        return false
                    }
                }
            }

            // Fails only when latestDate is strictly before the choice, so a choice on the latest
            // date itself passes.
            if (arrayOf(Type.DATE_TIME, Type.FIXED_TIME, Type.MONTH_YEAR).contains(type)) {
                if (latestDate != null) {
                    val latestDateVal = latestDate.date().take(dateLength)
                    if (latestDateVal < curDateTimeVal.date().take(dateLength)) {
                        return false
                    }
                }
            }

            // Time bounds apply only to DATE_TIME and FIXED_DATE and compare the whole time()
            // strings, so they hold on every day alike and never reject FIXED_TIME or MONTH_YEAR
            // values.
            if (arrayOf(Type.DATE_TIME, Type.FIXED_DATE).contains(type)) {
                if (earliestTime != null) {
                    val earliestTimeVal = earliestTime.time()
                    if (earliestTimeVal > curDateTimeVal.time()) {
                        return false
                    }
                }
            }

            // As with the earliest bound, equality passes: a choice exactly at latestTime is
            // accepted.
            if (arrayOf(Type.DATE_TIME, Type.FIXED_DATE).contains(type)) {
                if (latestTime != null) {
                    val latestTimeVal = latestTime.time()
                    if (latestTimeVal < curDateTimeVal.time()) {
                        return false
                    }
                }
            }
        } ?: return false
        // Reached once every bound that applies holds; any bound left null adds no check.
        return true
    }
}
