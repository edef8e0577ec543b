/*
 * Captures a time in epoch milliseconds. When called with localized today, tomorrow and
 * day-after-tomorrow labels, it turns that time into a Date and returns the text
 * DateUtilsKt.formatExpirationTime builds from it. formatAvailableTo in TextFormatter creates one
 * of these per call.
 */
package cz.o2.o2tv.utils;

import cz.o2.o2tv.extensions.DateUtilsKt;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import java.util.Date;

final class AvailableToFormatter extends Lambda<String> implements Function3<String, String, String, String> {
    final long $timeMillis;

    AvailableToFormatter(long j) {
        super(3);
        this.$timeMillis = j;
    }

    @Override
    public final String invoke(String str, String str2, String str3) {
        Intrinsics.checkParameterIsNotNull(str, "today");
        Intrinsics.checkParameterIsNotNull(str2, "tomorrow");
        Intrinsics.checkParameterIsNotNull(str3, "dayAfterTomorrow");
        return DateUtilsKt.formatExpirationTime(new Date(this.$timeMillis), str, str2, str3);
    }
}
