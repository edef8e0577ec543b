/*
 * Each function forwards its receiver Date as the first argument to the DateUtilsKt function of
 * the same name and returns that function's result unchanged. All other arguments pass through in
 * order.
 */
package cz.o2.o2tv.extensions

import java.util.Date

// Receiver forms of the DateUtilsKt helpers for Kotlin callers.

fun Date.formatToWeekDayMonthTime(): String = DateUtilsKt.formatToWeekDayMonthTime(this)

fun Date.formatEpgTime(): String = DateUtilsKt.formatEpgTime(this)

/**
 * By default the field is read in local time; utc = true reads it in UTC.
 */
fun Date.getCalendarField(field: Int, utc: Boolean = false): Int = DateUtilsKt.getCalendarField(this, field, utc)

fun Date.formatToTime(): String = DateUtilsKt.formatToTime(this)

fun Date.formatCastTime(isLiveStream: Boolean): String = DateUtilsKt.formatCastTime(this, isLiveStream)

/**
 * By default the day name is the full weekday name ("EEEE") of this same date, with its first
 * letter capitalised, for example Monday. It is computed on each call.
 */
fun Date.formatEpgAvailableDate(dayOfWeek: String = DateUtilsKt.format(this, "EEEE", false).capitalize()): String =
    DateUtilsKt.formatEpgAvailableDate(this, dayOfWeek)

fun Date.formatDayOfWeek(dayOfWeekPattern: String, yesterdayText: String, todayText: String, tomorrowText: String, capitalize: Boolean): String =
    DateUtilsKt.formatDayOfWeek(this, dayOfWeekPattern, yesterdayText, todayText, tomorrowText, capitalize)

fun Date.withClearTime(): Date = DateUtilsKt.withClearTime(this)

/**
 * Like withDecremented, it returns the Date from DateUtilsKt; field takes the same values as
 * getCalendarField.
 */
fun Date.withIncremented(field: Int, value: Int): Date = DateUtilsKt.withIncremented(this, field, value)

fun Date.withDecremented(field: Int, value: Int): Date = DateUtilsKt.withDecremented(this, field, value)

fun Date.increment(field: Int, value: Int) = DateUtilsKt.increment(this, field, value)

fun Date.withDayStart(): Date = DateUtilsKt.withDayStart(this)

fun Date.withDayEnd(): Date = DateUtilsKt.withDayEnd(this)

fun Date.toEpgDayRange(): Pair<Long, Long> = DateUtilsKt.toEpgDayRange(this)
