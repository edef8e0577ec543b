/*
 * Turns a language code into a display name for formatAudioLanguages, using the map given at
 * construction and falling back to the code itself.
 */
package cz.o2.o2tv.utils;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import java.util.Map;

final class LanguageNameMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    final Map languageNames;

    LanguageNameMapper(Map map) {
        super(1);
        this.languageNames = map;
    }

    @Override
    public final CharSequence invoke(String str) {
        Intrinsics.checkParameterIsNotNull(str, "it");
        // containsKey guards MapsKt.getValue, which throws on absent keys; a key whose name is
        // null also falls through, e.g. "pl" gives "PL".
        if (this.languageNames.containsKey(str)) {
            String str2 = (String) MapsKt.getValue(this.languageNames, str);
            if (str2 != null) {
                return str2;
            }
        }
        // unknown language codes are shown as upper-case codes
        String upperCase = str.toUpperCase();
        Intrinsics.checkExpressionValueIsNotNull(upperCase, "(this as java.lang.String).toUpperCase()");
        return upperCase;
    }
}
