/*
 * Builds the "available to" line for a recording's expiration time, in the same way as the
 * end-time formatter, and leaves the color in the pair null. The boxed time is unboxed inside
 * invoke, so it must be non-null; the fragment creates this only after checking that.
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

final class ExpirationFormatter extends Lambda<Pair<String, Integer>> implements Function3<String, String, String, Pair<String, Integer>> {
    final Long expirationTime;

    @NotNull
    @Override
    public final Pair<String, Integer> invoke(@NotNull String yesterday, @NotNull String today, @NotNull String tomorrow) {
        // A null expirationTime would throw a NullPointerException here during unboxing.
        String availableTo = DateUtilsKt.formatAvailableTo(new Date(this.expirationTime.longValue()), yesterday, today, tomorrow);
        return TuplesKt.to(L.getString("detail.available.to.title", new Object[]{availableTo}), (Integer) null);
    }

    ExpirationFormatter(Long expirationTime) {
        super(3);
        this.expirationTime = expirationTime;
    }
}
