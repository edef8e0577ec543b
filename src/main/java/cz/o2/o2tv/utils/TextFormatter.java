/*
 * Builds the localized strings the UI shows for labels, audio languages, device lists and
 * availability or start times. The fixed words come from L.getString lookups, and the small lambda
 * classes in this package do the per-item mapping or the date formatting. The time methods measure
 * the gap between a given epoch-millisecond time and System.currentTimeMillis, choose a wording
 * band from it, and turn a null result into an empty string.
 */
package cz.o2.o2tv.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import cz.pelvalin.mobile.langusta.L;

import cz.o2.o2tv.config.PluralFormatter;
import cz.o2.o2tv.extensions.NullSafeBlocks;
import cz.o2.o2tv.extensions.StringExtensionsKt;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TextFormatter {
    public static final TextFormatter INSTANCE = new TextFormatter();

    private TextFormatter() {
    }

    /**
     * Returns the builder itself as the label. It holds an optional tinted icon drawn on a
     * placeholder space, two spaces when both icon and text are given, then the text, upper-cased
     * when z is true; with neither, it is empty.
     */
    public final CharSequence buildLabel(Context context, String str, @DrawableRes Integer num, @ColorInt int i, boolean z) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (num != null) {
            int intValue = num.intValue();
            // a single space that the icon span is drawn over
            SpannableString spannableString = new SpannableString(" ");
            // The span covers exactly the placeholder character, index 0 to 1, and gets colour i
            // and drawable num.
            spannableString.setSpan(new TintedImageSpan(context, i, intValue), 0, 1, 33);
            spannableStringBuilder.append(spannableString);
        }
        // separates the icon from the text when both are present
        NullSafeBlocks.applyIfNotNull2(num, str, new SpacingAppender(spannableStringBuilder));
        if (str != null) {
            if (z) {
                str = str.toUpperCase();
                Intrinsics.checkExpressionValueIsNotNull(str, "(this as java.lang.String).toUpperCase()");
            }
            spannableStringBuilder.append(str);
        }
        return spannableStringBuilder;
    }

    // bits of i2 mark the arguments that fall back to their defaults
    public static CharSequence buildLabel$default(TextFormatter textFormatter, Context context, String str, Integer num, int i, boolean z, int i2, Object obj) {
        // With no bits set, the caller's values pass through. Bit 2 drops the text, 4 the icon, 8
        // sets the colour to -1 and 16 turns upper-casing off; e.g. mask 6 yields an empty label.
        if ((i2 & 2) != 0) {
            str = null;
        }
        if ((i2 & 4) != 0) {
            num = null;
        }
        if ((i2 & 8) != 0) {
            i = -1;
        }
        if ((i2 & 16) != 0) {
            z = false;
        }
        return textFormatter.buildLabel(context, str, num, i, z);
    }

    public final String formatAudioLanguages(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The map is rebuilt with fresh L.getString values on each call and covers ten codes; any
        // other code is shown upper-cased.
        Map languageNames = MapsKt.mapOf(TuplesKt.to("en", L.getString("language.en")), TuplesKt.to("cs", L.getString("language.cs")), TuplesKt.to("fr", L.getString("language.fr")), TuplesKt.to("de", L.getString("language.de")), TuplesKt.to("es", L.getString("language.es")), TuplesKt.to("ja", L.getString("language.ja")), TuplesKt.to("ru", L.getString("language.ru")), TuplesKt.to("ar", L.getString("language.ar")), TuplesKt.to("it", L.getString("language.it")), TuplesKt.to("ro", L.getString("language.ro")));
        // Joins with ", " and limit -1, so the "..." truncation never applies. The result goes to
        // replaceLast with the localized delimiter padded by spaces, then the first letter is
        // capitalized and a space plus the audio title is appended; e.g. ["en", "xx"] first joins
        // to "<en name>, XX".
        return StringsKt.capitalize(StringExtensionsKt.replaceLast(CollectionsKt.joinToString(list, ", ", "", "", -1, "...", new LanguageNameMapper(languageNames)), ", ", " " + L.getString("language.audio.list.delimiter") + " ") + " " + L.getString("language.audio.title"));
    }

    public final String formatDeviceList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        Map deviceNames = MapsKt.mapOf(TuplesKt.to("pc", L.getString("device.pc")), TuplesKt.to("stb", L.getString("device.tv")), TuplesKt.to("mobile", L.getString("device.mobile")), TuplesKt.to("tablet", L.getString("device.tablet")));
        // Keeps only the codes present in the map, in input order and with duplicates; if none
        // match, the join is the empty string.
        ArrayList arrayList = new ArrayList();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (deviceNames.containsKey(next)) {
                arrayList.add(next);
            }
        }
        return StringExtensionsKt.replaceLast(CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", new DeviceNameMapper(deviceNames)), ", ", " " + L.getString("device.list.delimiter") + " ");
    }

    public final String formatAvailableTo(long j) {
        // AvailableToFormatter runs on the three localized day labels, and a null result becomes
        // an empty string.
        String str = NullSafeBlocks.applyIfNotNull3(L.getString("detail.available.to.today.value"), L.getString("detail.available.to.tomorrow.value"), L.getString("detail.available.to.day.after.tomorrow.value"), new AvailableToFormatter(j));
        return str != null ? str : "";
    }

    /**
     * Bands use the gap delta = j - now, with inclusive upper bounds and counts rounded up. From 0
     * to 1 minute it shows the soon title, up to 1 hour minutes, and up to 4 hours hours; anything
     * later falls to the dated text.
     */
    public final String formatTimeLeft(long j) {
        String str2;
        long currentTimeMillis = j - System.currentTimeMillis();
        long millis = TimeUnit.MINUTES.toMillis(1);
        if (0 <= currentTimeMillis && millis >= currentTimeMillis) {
            str2 = L.getString("detail.available.soon.title");
            if (str2 == null) {
                return "";
            }
        } else {
            long millis2 = TimeUnit.HOURS.toMillis(1);
            if (0 <= currentTimeMillis && millis2 >= currentTimeMillis) {
                double d2 = (double) currentTimeMillis;
                TimeUnit timeUnit = TimeUnit.MINUTES;
                double millis3 = (double) timeUnit.toMillis(1);
                Double.isNaN(d2);
                Double.isNaN(millis3);
                // Rounds up: 90,000 ms gives 2 minutes and 3,600,000 ms gives 60.
                int ceil = (int) Math.ceil(d2 / millis3);
                str2 = L.getString(PluralFormatter.INSTANCE.startsInMinutesTitle(ceil), Integer.valueOf(ceil));
                if (str2 == null) {
                    return "";
                }
            } else {
                long millis4 = TimeUnit.HOURS.toMillis(4);
                if (0 <= currentTimeMillis && millis4 >= currentTimeMillis) {
                    double d3 = (double) currentTimeMillis;
                    TimeUnit timeUnit2 = TimeUnit.HOURS;
                    double millis5 = (double) timeUnit2.toMillis(1);
                    Double.isNaN(d3);
                    Double.isNaN(millis5);
                    // 3,600,001 ms, just past the minutes band, already reads as 2 hours.
                    int ceil2 = (int) Math.ceil(d3 / millis5);
                    String string = L.getString(PluralFormatter.INSTANCE.startsInHoursTitle(ceil2), Integer.valueOf(ceil2));
                    return string != null ? string : "";
                }
                // Reached for gaps over 4 hours and for any negative gap, since every earlier band
                // requires delta >= 0.
                str2 = NullSafeBlocks.applyIfNotNull3(L.getString("program.yesterday.value"), L.getString("program.today.value"), L.getString("program.tomorrow.value"), new ProgramDateFormatter(j));
                if (str2 == null) {
                    return "";
                }
            }
        }
        return str2;
    }

    /**
     * Uses the same bands but with exclusive upper bounds and truncating division. Any gap under a
     * minute, negative ones included, shows the soon title, and gaps of 4 hours or more use
     * ProgramDayFormatter.
     */
    public final String formatTimeLeftShort(long j) {
        long currentTimeMillis = j - System.currentTimeMillis();
        long millis = TimeUnit.MINUTES.toMillis(1);
        String str = null;
        if (currentTimeMillis < millis) {
            str = L.getString("detail.available.soon.title");
            if (str == null) {
                return "";
            }
        } else {
            long millis2 = TimeUnit.HOURS.toMillis(1);
            if (currentTimeMillis < millis2) {
                // Truncates, so 119,999 ms gives 1 minute where formatTimeLeft gives 2.
                int minutes = (int) (currentTimeMillis / TimeUnit.MINUTES.toMillis(1));
                String string = L.getString(PluralFormatter.INSTANCE.startsInMinutesTitle(minutes), Integer.valueOf(minutes));
                return string != null ? string : "";
            } else if (currentTimeMillis < TimeUnit.HOURS.toMillis(4)) {
                // Ranges from 1 to 3, e.g. 3 h 59 min gives 3 hours.
                int hours = (int) (currentTimeMillis / TimeUnit.HOURS.toMillis(1));
                String string2 = L.getString(PluralFormatter.INSTANCE.startsInHoursTitle(hours), Integer.valueOf(hours));
                return string2 != null ? string2 : "";
            } else {
                str = NullSafeBlocks.applyIfNotNull3(L.getString("program.yesterday.value"), L.getString("program.today.value"), L.getString("program.tomorrow.value"), new ProgramDayFormatter(j));
                if (str == null) {
                    return "";
                }
            }
        }
        return str;
    }
}
