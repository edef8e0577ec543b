/*
 * Builds the "available to" line for a broadcast end time. The three localized day labels go to
 * formatAvailableTo with the stored time, and the result fills the detail.available.to.title
 * string. The second element of the returned pair, the color, is always null, unlike the broadcast
 * formatter, which supplies one.
 */
package cz.o2.o2tv.detail;

import org.jetbrains.annotations.NotNull;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.extensions.DateUtilsKt;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import java.util.Date;

final class AvailabilityFormatter extends Lambda<Pair<String, Integer>> implements Function3<String, String, String, Pair<String, Integer>> {
    final long endTime;

    @NotNull
    @Override
    public final Pair<String, Integer> invoke(@NotNull String yesterday, @NotNull String today, @NotNull String tomorrow) {
        String availableTo = DateUtilsKt.formatAvailableTo(new Date(this.endTime), yesterday, today, tomorrow);
        return TuplesKt.to(L.getString("detail.available.to.title", new Object[]{availableTo}), (Integer) null);
    }

    AvailabilityFormatter(long endTime) {
        super(3);
        this.endTime = endTime;
    }
}
