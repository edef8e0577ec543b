/*
 * Captures a time in epoch milliseconds. Given localized yesterday, today and tomorrow labels, it
 * formats that moment through DateUtilsKt.formatWithDayOfWeek$default. formatTimeLeft uses it when
 * the time is over four hours away or already past.
 */
package cz.o2.o2tv.utils;

import cz.o2.o2tv.extensions.DateUtilsKt;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import java.util.Date;

final class ProgramDateFormatter extends Lambda<String> implements Function3<String, String, String, String> {
    final long $timeMillis;

    ProgramDateFormatter(long j) {
        super(3);
        this.$timeMillis = j;
    }

    @Override
    public final String invoke(String str, String str2, String str3) {
        Intrinsics.checkParameterIsNotNull(str, "yesterday");
        Intrinsics.checkParameterIsNotNull(str2, "today");
        Intrinsics.checkParameterIsNotNull(str3, "tomorrow");
        // Only the three labels vary between calls; the patterns, the flags and the space string
        // are fixed.
        Date date = new Date(this.$timeMillis);
        String str4 = "E d. M.";
        String str5 = "HH:mm";
        String str6 = " ";
        return DateUtilsKt.formatWithDayOfWeek$default(date, str4, str5, str, str2, str3, false, false, str6, 64, null);
    }
}
