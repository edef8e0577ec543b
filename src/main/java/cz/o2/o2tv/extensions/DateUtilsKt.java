/*
 * Builds display strings and day boundaries from java.util.Date values for program guides,
 * playback times and expiry labels. Most formatters go through format, which makes a fresh
 * SimpleDateFormat on each call in the default locale. The relative-day formatters first compare
 * midnight-cut copies of the value against today, yesterday or tomorrow, all taken from the
 * current clock, and fall back to a pattern otherwise. Day arithmetic runs through increment on a
 * Calendar, and the $default variants fill arguments that callers left out by reading mask bits.
 */
package cz.o2.o2tv.extensions;

import kotlin.text.StringsKt;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Functions named with* copy the receiver and leave it unchanged, while clearTime,
 * increment and decrement change the passed Date in place. Local-time work uses the device default
 * time zone.
 */
public final class DateUtilsKt {
    /**
     * Copies first so the caller's Date keeps its value, then decrement moves the copy back by
     * value units of the given Calendar field.
     */
    public static final Date withDecremented(Date $this$withDecremented, int field, int value) {
        Intrinsics.checkParameterIsNotNull($this$withDecremented, "$this$withDecremented");
        Date other = new Date($this$withDecremented.getTime());
        decrement(other, field, value);
        return other;
    }

    /**
     * Evening is local midnight plus 20 hours; HOUR_OF_DAY is added as elapsed time, so the wall
     * clock reads 20:00 only when no clock change falls between midnight and then.
     */
    public static final Date withEveningTime(Date $this$withEveningTime) {
        Intrinsics.checkParameterIsNotNull($this$withEveningTime, "$this$withEveningTime");
        Date other = new Date($this$withEveningTime.getTime());
        clearTime(other);
        increment(other, Calendar.HOUR_OF_DAY, 20);
        return other;
    }

    public static final Date withIncremented(Date $this$withIncremented, int field, int value) {
        Intrinsics.checkParameterIsNotNull($this$withIncremented, "$this$withIncremented");
        Date other = new Date($this$withIncremented.getTime());
        increment(other, field, value);
        return other;
    }

    /**
     * Morning is local midnight plus 9 elapsed hours, which is 09:00 on an ordinary day.
     */
    public static final Date withMorningTime(Date $this$withMorningTime) {
        Intrinsics.checkParameterIsNotNull($this$withMorningTime, "$this$withMorningTime");
        Date other = new Date($this$withMorningTime.getTime());
        clearTime(other);
        increment(other, Calendar.HOUR_OF_DAY, 9);
        return other;
    }

    /**
     * Moves one calendar day with DAY_OF_YEAR, which keeps midnight wall time, then adds 5 hours,
     * so a value of 18:30 on any day gives 05:00 on the following day, including across the year
     * end.
     */
    public static final Date withNextDayMorningTime(Date $this$withNextDayMorningTime) {
        Intrinsics.checkParameterIsNotNull($this$withNextDayMorningTime, "$this$withNextDayMorningTime");
        Date other = new Date($this$withNextDayMorningTime.getTime());
        clearTime(other);
        increment(other, Calendar.DAY_OF_YEAR, 1);
        increment(other, Calendar.HOUR_OF_DAY, 5);
        return other;
    }

    /**
     * Resets the given Date in place to midnight of its own day in the default zone; every with*
     * helper, the relative-day formatters and toEpgDayRange depend on this.
     */
    public static final void clearTime(Date $this$clearTime) {
        Intrinsics.checkParameterIsNotNull($this$clearTime, "$this$clearTime");
        // getInstance returns a calendar in the default time zone and locale, so the day boundary
        // follows the device setting.
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime($this$clearTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Writing the result back through setTime is what changes the caller's object.
        $this$clearTime.setTime(cal.getTimeInMillis());
    }

    /**
     * Moves backward by adding the negated value, so decrement(d, MINUTE, 15) is the same as
     * increment(d, MINUTE, -15).
     */
    public static final void decrement(Date $this$decrement, int field, int value) {
        Intrinsics.checkParameterIsNotNull($this$decrement, "$this$decrement");
        increment($this$decrement, field, -value);
    }

    /**
     * Formats in the default locale, in GMT when utc is true and in the default zone otherwise.
     * Each call makes its own SimpleDateFormat, so no formatter instance is shared between calls,
     * and an invalid pattern makes the constructor throw IllegalArgumentException.
     */
    public static final String format(Date $this$format, String pattern, boolean utc) {
        Intrinsics.checkParameterIsNotNull($this$format, "$this$format");
        Intrinsics.checkParameterIsNotNull(pattern, "pattern");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        if (utc) {
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        String formatted = simpleDateFormat.format($this$format);
        Intrinsics.checkExpressionValueIsNotNull(formatted, "SimpleDateFormat(pattern\u2026T\")\n\t\t\t}\n\t\t}.format(this)");
        return formatted;
    }

    // Bits set in mask mark the arguments that take their default value.
    public static String format$default(Date date, String pattern, boolean utc, int mask, Object marker) {
        // Only bit 2 is checked: when it is set, utc becomes false, and the pattern argument is
        // always used as given.
        if ((mask & 2) != 0) {
            utc = false;
        }
        return format(date, pattern, utc);
    }

    public static final String formatAvailableTo(Date $this$formatAvailableTo, String yesterdayText, String todayText, String tomorrowText) {
        Intrinsics.checkParameterIsNotNull($this$formatAvailableTo, "$this$formatAvailableTo");
        Intrinsics.checkParameterIsNotNull(yesterdayText, "yesterdayText");
        Intrinsics.checkParameterIsNotNull(todayText, "todayText");
        Intrinsics.checkParameterIsNotNull(tomorrowText, "tomorrowText");
        // Mask bit 128 makes the separator a single space, and includesComma and capitalize are
        // passed as false. With todayText "Today", a value today reads "today 14:30", and a day
        // outside the three-day window reads as its day and month followed by the time.
        return formatWithDayOfWeek$default($this$formatAvailableTo, "d. M.", "HH:mm", yesterdayText, todayText, tomorrowText, false, false, null, 128, null);
    }

    public static final String formatCastTime(Date $this$formatCastTime, boolean isLiveStream) {
        Intrinsics.checkParameterIsNotNull($this$formatCastTime, "$this$formatCastTime");
        // Treats the Date as a duration counted from the epoch. The hour read in GMT picks
        // "HH:mm:ss" when at least one hour is present and "mm:ss" otherwise, and formatting is
        // also done in GMT. For a non-live stream, 3725000 ms gives "-01:02:05" and 125000 ms
        // gives "-02:05". Whole days are dropped, since HH is the hour of the day.
        return (isLiveStream ? "" : "-") + format($this$formatCastTime, getCalendarField($this$formatCastTime, Calendar.HOUR_OF_DAY, true) > 0 ? "HH:mm:ss" : "mm:ss", true);
    }

    /**
     * Returns a relative label for yesterday, today or tomorrow, and otherwise the value formatted
     * with dayOfWeekPattern in the default zone. It then changes only the first character's case.
     */
    public static final String formatDayOfWeek(Date $this$formatDayOfWeek, String dayOfWeekPattern, String yesterdayText, String todayText, String tomorrowText, boolean capitalize) {
        Intrinsics.checkParameterIsNotNull($this$formatDayOfWeek, "$this$formatDayOfWeek");
        Intrinsics.checkParameterIsNotNull(dayOfWeekPattern, "dayOfWeekPattern");
        Intrinsics.checkParameterIsNotNull(yesterdayText, "yesterdayText");
        Intrinsics.checkParameterIsNotNull(todayText, "todayText");
        Intrinsics.checkParameterIsNotNull(tomorrowText, "tomorrowText");
        String dayOfWeek;
        // Both sides are cut to local midnight and shifted by DAY_OF_MONTH, which keeps the time of
        // day. This lets equals match whole days even across a daylight-saving change. The result
        // depends on the clock at call time.
        Date today = withClearTime(new Date());
        Date yesterday = withDecremented(today, Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = withIncremented(today, Calendar.DAY_OF_MONTH, 1);
        // Cutting the value to its own midnight lets any time within a day match that day's label.
        Date pivot = withClearTime($this$formatDayOfWeek);
        if (Intrinsics.areEqual(pivot, yesterday)) {
            dayOfWeek = yesterdayText;
        } else if (Intrinsics.areEqual(pivot, today)) {
            dayOfWeek = todayText;
        } else if (Intrinsics.areEqual(pivot, tomorrow)) {
            dayOfWeek = tomorrowText;
        } else {
            dayOfWeek = format($this$formatDayOfWeek, dayOfWeekPattern, false);
        }
        // capitalize and decapitalize touch only the first character, and an empty label stays
        // empty.
        return capitalize ? StringsKt.capitalize(dayOfWeek) : StringsKt.decapitalize(dayOfWeek);
    }

    /**
     * Joins the supplied label and the local day and month as "<label>, d. M.".
     */
    public static final String formatEpgAvailableDate(Date $this$formatEpgAvailableDate, String dayOfWeek) {
        Intrinsics.checkParameterIsNotNull($this$formatEpgAvailableDate, "$this$formatEpgAvailableDate");
        Intrinsics.checkParameterIsNotNull(dayOfWeek, "dayOfWeek");
        return dayOfWeek + ", " + format$default($this$formatEpgAvailableDate, "d. M.", false, 2, (Object) null);
    }

    public static String formatEpgAvailableDate$default(Date date, String dayOfWeek, int mask, Object marker) {
        if ((mask & 1) != 0) {
            // When the label is left out, bit 1 fills it with the full weekday name in the default
            // locale, with its first letter capitalized.
            dayOfWeek = StringsKt.capitalize(format$default(date, "EEEE", false, 2, (Object) null));
        }
        return formatEpgAvailableDate(date, dayOfWeek);
    }

    public static final String formatEpgTime(Date $this$formatEpgTime) {
        Intrinsics.checkParameterIsNotNull($this$formatEpgTime, "$this$formatEpgTime");
        return format$default($this$formatEpgTime, "HH:mm", false, 2, (Object) null);
    }

    /**
     * Covers today, tomorrow and the day after; any other day, past days included, shows as the
     * local day and month. The first letter is then lower-cased and the local HH:mm time appended,
     * so tomorrowText "Tomorrow" gives "tomorrow 08:00".
     */
    public static final String formatExpirationTime(Date $this$formatExpirationTime, String todayText, String tomorrowText, String dayAfterTomorrowText) {
        Intrinsics.checkParameterIsNotNull($this$formatExpirationTime, "$this$formatExpirationTime");
        Intrinsics.checkParameterIsNotNull(todayText, "todayText");
        Intrinsics.checkParameterIsNotNull(tomorrowText, "tomorrowText");
        Intrinsics.checkParameterIsNotNull(dayAfterTomorrowText, "dayAfterTomorrowText");
        String dayOfWeek;
        Date today = withClearTime(new Date());
        Date tomorrow = withIncremented(today, Calendar.DAY_OF_MONTH, 1);
        // Adding 2 to DAY_OF_MONTH rolls into the next month when needed, because Calendar.add
        // normalises the larger fields.
        Date dayAfterTomorrow = withIncremented(today, Calendar.DAY_OF_MONTH, 2);
        Date pivot = withClearTime($this$formatExpirationTime);
        if (Intrinsics.areEqual(pivot, today)) {
            dayOfWeek = todayText;
        } else if (Intrinsics.areEqual(pivot, tomorrow)) {
            dayOfWeek = tomorrowText;
        } else if (Intrinsics.areEqual(pivot, dayAfterTomorrow)) {
            dayOfWeek = dayAfterTomorrowText;
        } else {
            dayOfWeek = format$default($this$formatExpirationTime, "d. M.", false, 2, (Object) null);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringsKt.decapitalize(dayOfWeek));
        stringBuilder.append(" ");
        stringBuilder.append(format$default($this$formatExpirationTime, "HH:mm", false, 2, (Object) null));
        String stringBuilder2 = stringBuilder.toString();
        Intrinsics.checkExpressionValueIsNotNull(stringBuilder2, "stringBuilder.toString()");
        return stringBuilder2;
    }

    public static final String formatGroupedProgramInfo(Date $this$formatGroupedProgramInfo, String yesterdayText, String todayText, String tomorrowText) {
        Intrinsics.checkParameterIsNotNull($this$formatGroupedProgramInfo, "$this$formatGroupedProgramInfo");
        Intrinsics.checkParameterIsNotNull(yesterdayText, "yesterdayText");
        Intrinsics.checkParameterIsNotNull(todayText, "todayText");
        Intrinsics.checkParameterIsNotNull(tomorrowText, "tomorrowText");
        // Mask 192 sets bits 64 and 128, so the label is capitalized and followed by a space.
        // Outside the three-day window the short weekday "E" is used, and the day, month and time
        // follow.
        return formatWithDayOfWeek$default($this$formatGroupedProgramInfo, "E", "d. M. HH:mm", yesterdayText, todayText, tomorrowText, false, false, null, 192, null);
    }

    public static final String formatStartsAt(Date $this$formatStartsAt, String yesterdayText, String todayText, String tomorrowText) {
        Intrinsics.checkParameterIsNotNull($this$formatStartsAt, "$this$formatStartsAt");
        Intrinsics.checkParameterIsNotNull(yesterdayText, "yesterdayText");
        Intrinsics.checkParameterIsNotNull(todayText, "todayText");
        Intrinsics.checkParameterIsNotNull(tomorrowText, "tomorrowText");
        // Mask 64 capitalizes the label, while the explicit "\n" separator puts the HH:mm time on
        // a second line.
        return formatWithDayOfWeek$default($this$formatStartsAt, "E d. M.", "HH:mm", yesterdayText, todayText, tomorrowText, false, false, "\n", 64, null);
    }

    public static final String formatToDayMonthYear(Date $this$formatToDayMonthYear) {
        Intrinsics.checkParameterIsNotNull($this$formatToDayMonthYear, "$this$formatToDayMonthYear");
        return format$default($this$formatToDayMonthYear, "d. M. yyyy", false, 2, (Object) null);
    }

    public static final String formatToTime(Date $this$formatToTime) {
        Intrinsics.checkParameterIsNotNull($this$formatToTime, "$this$formatToTime");
        return format$default($this$formatToTime, "HH:mm", false, 2, (Object) null);
    }

    /**
     * Only the weekday part is capitalized; the second pattern starts with a space so the two
     * pieces join into weekday, day, month and time.
     */
    public static final String formatToWeekDayMonthTime(Date $this$formatToWeekDayMonthTime) {
        Intrinsics.checkParameterIsNotNull($this$formatToWeekDayMonthTime, "$this$formatToWeekDayMonthTime");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringsKt.capitalize(format$default($this$formatToWeekDayMonthTime, "E", false, 2, (Object) null)));
        stringBuilder.append(format$default($this$formatToWeekDayMonthTime, " d. M. HH:mm", false, 2, (Object) null));
        return stringBuilder.toString();
    }

    public static final String formatUserProperties(Date $this$formatUserProperties) {
        Intrinsics.checkParameterIsNotNull($this$formatUserProperties, "$this$formatUserProperties");
        // Uses local time with milliseconds and a numeric zone offset from the Z letter, such as
        // +0100.
        return format$default($this$formatUserProperties, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", false, 2, (Object) null);
    }

    /**
     * Matches days the same way as formatDayOfWeek, then appends an optional comma, the separator
     * and the value formatted with pattern in the default zone. The reference days are rebuilt
     * from the current clock on every call.
     */
    public static final String formatWithDayOfWeek(Date $this$formatWithDayOfWeek, String dayOfWeekPattern, String pattern, String yesterdayText, String todayText, String tomorrowText, boolean includesComma, boolean capitalize, String separator) {
        Intrinsics.checkParameterIsNotNull($this$formatWithDayOfWeek, "$this$formatWithDayOfWeek");
        Intrinsics.checkParameterIsNotNull(dayOfWeekPattern, "dayOfWeekPattern");
        Intrinsics.checkParameterIsNotNull(pattern, "pattern");
        Intrinsics.checkParameterIsNotNull(yesterdayText, "yesterdayText");
        Intrinsics.checkParameterIsNotNull(todayText, "todayText");
        Intrinsics.checkParameterIsNotNull(tomorrowText, "tomorrowText");
        Intrinsics.checkParameterIsNotNull(separator, "separator");
        String dayOfWeek;
        Date today = withClearTime(new Date());
        Date yesterday = withDecremented(today, Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = withIncremented(today, Calendar.DAY_OF_MONTH, 1);
        Date pivot = withClearTime($this$formatWithDayOfWeek);
        if (Intrinsics.areEqual(pivot, yesterday)) {
            dayOfWeek = yesterdayText;
        } else if (Intrinsics.areEqual(pivot, today)) {
            dayOfWeek = todayText;
        } else if (Intrinsics.areEqual(pivot, tomorrow)) {
            dayOfWeek = tomorrowText;
        } else {
            dayOfWeek = format($this$formatWithDayOfWeek, dayOfWeekPattern, false);
        }
        String dayOfWeek2 = capitalize ? StringsKt.capitalize(dayOfWeek) : StringsKt.decapitalize(dayOfWeek);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(dayOfWeek2);
        if (includesComma) {
            stringBuilder.append(",");
        }
        stringBuilder.append(separator);
        stringBuilder.append(format$default($this$formatWithDayOfWeek, pattern, false, 2, (Object) null));
        return stringBuilder.toString();
    }

    public static String formatWithDayOfWeek$default(Date date, String dayOfWeekPattern, String pattern, String yesterdayText, String todayText, String tomorrowText, boolean includesComma, boolean capitalize, String separator, int mask, Object marker) {
        // Bit 32 forces includesComma to false, bit 64 forces capitalize to true, and bit 128
        // replaces the separator with a single space; the other arguments pass through unchanged.
        return formatWithDayOfWeek(date, dayOfWeekPattern, pattern, yesterdayText, todayText, tomorrowText, (mask & 32) != 0 ? false : includesComma, (mask & 64) != 0 ? true : capitalize, (mask & 128) != 0 ? " " : separator);
    }

    /**
     * Returns the Calendar field for the instant in GMT when utc is true and in the default zone
     * otherwise; formatCastTime relies on the GMT hour.
     */
    public static final int getCalendarField(Date $this$get, int field, boolean utc) {
        Intrinsics.checkParameterIsNotNull($this$get, "$this$get");
        Calendar cal = GregorianCalendar.getInstance();
        if (utc) {
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        cal.setTime($this$get);
        return cal.get(field);
    }

    public static int getCalendarField$default(Date date, int field, boolean utc, int mask, Object marker) {
        // When bit 2 is set, the field is read in the default zone.
        if ((mask & 2) != 0) {
            utc = false;
        }
        return getCalendarField(date, field, utc);
    }

    /**
     * Changes the Date in place. Fields of a day or larger keep the local wall time across clock
     * changes, while hours and smaller fields add elapsed time. Negative values move backward,
     * which is how decrement works.
     */
    public static final void increment(Date $this$increment, int field, int value) {
        Intrinsics.checkParameterIsNotNull($this$increment, "$this$increment");
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime($this$increment);
        cal.add(field, value);
        $this$increment.setTime(cal.getTimeInMillis());
    }

    // Clears the receiver's time and returns the EPG day from 5:00 until 34 hours after midnight.
    public static final kotlin.Pair<Long, Long> toEpgDayRange(Date $this$toEpgDayRange) {
        Intrinsics.checkParameterIsNotNull($this$toEpgDayRange, "$this$toEpgDayRange");
        // The receiver itself is reset to midnight before the bounds are taken, so a caller still
        // holding it sees the changed value.
        clearTime($this$toEpgDayRange);
        // The bounds are midnight plus 18000000 ms and midnight plus 122400000 ms, which is 05:00
        // that day up to 10:00 the next day when no clock change falls in between.
        return TuplesKt.to(Long.valueOf($this$toEpgDayRange.getTime() + TimeUnit.HOURS.toMillis(5L)), Long.valueOf($this$toEpgDayRange.getTime() + TimeUnit.HOURS.toMillis(34L)));
    }

    public static final Date withClearTime(Date $this$withClearTime) {
        Intrinsics.checkParameterIsNotNull($this$withClearTime, "$this$withClearTime");
        Date other = new Date($this$withClearTime.getTime());
        clearTime(other);
        return other;
    }

    /**
     * Adds 23 h, 59 min, 59 s and 999 ms to midnight, 86399999 ms in all, which is the last
     * millisecond of an ordinary day.
     */
    public static final Date withDayEnd(Date $this$withDayEnd) {
        Intrinsics.checkParameterIsNotNull($this$withDayEnd, "$this$withDayEnd");
        Date other = new Date($this$withDayEnd.getTime());
        clearTime(other);
        increment(other, Calendar.HOUR_OF_DAY, 23);
        increment(other, Calendar.MINUTE, 59);
        increment(other, Calendar.SECOND, 59);
        increment(other, Calendar.MILLISECOND, 999);
        return other;
    }

    /**
     * Gives the same result as withClearTime.
     */
    public static final Date withDayStart(Date $this$withDayStart) {
        Intrinsics.checkParameterIsNotNull($this$withDayStart, "$this$withDayStart");
        Date other = new Date($this$withDayStart.getTime());
        clearTime(other);
        return other;
    }
}
