package cz.o2.o2tv.extensions

import java.util.Date

// Receiver forms of the DateUtilsKt helpers for Kotlin callers.

fun Date.formatToWeekDayMonthTime(): String = DateUtilsKt.formatToWeekDayMonthTime(this)

fun Date.formatEpgTime(): String = DateUtilsKt.formatEpgTime(this)

fun Date.getCalendarField(field: Int, utc: Boolean = false): Int = DateUtilsKt.getCalendarField(this, field, utc)
