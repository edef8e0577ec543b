/*
 * Captures a time in epoch milliseconds and, given localized yesterday, today and tomorrow labels,
 * returns DateUtilsKt.formatStartsAt for it. formatTimeLeftShort uses it once the time is four
 * hours or more away.
 */
package cz.o2.o2tv.utils;

import cz.o2.o2tv.extensions.DateUtilsKt;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import java.util.Date;

final class ProgramDayFormatter extends Lambda<String> implements Function3<String, String, String, String> {
    final long $timeMillis;

    ProgramDayFormatter(long j) {
        super(3);
        this.$timeMillis = j;
    }

    @Override
    public final String invoke(String str, String str2, String str3) {
        Intrinsics.checkParameterIsNotNull(str, "yesterday");
        Intrinsics.checkParameterIsNotNull(str2, "today");
        Intrinsics.checkParameterIsNotNull(str3, "tomorrow");
        return DateUtilsKt.formatStartsAt(new Date(this.$timeMillis), str, str2, str3);
    }
}
