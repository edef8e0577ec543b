/*
 * Maps a device code to its display name through the map given at construction, and
 * formatDeviceList uses it as the joinToString transform.
 */
package cz.o2.o2tv.utils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import java.util.Map;

final class DeviceNameMapper extends Lambda<CharSequence> implements Function1<String, CharSequence> {
    final Map deviceNames;

    DeviceNameMapper(Map map) {
        super(1);
        this.deviceNames = map;
    }

    @Override
    public final CharSequence invoke(String str) {
        Intrinsics.checkParameterIsNotNull(str, "it");
        String str2 = (String) this.deviceNames.get(str);
        // A missing code or a null localized name gives an empty string.
        return str2 != null ? str2 : "";
    }
}
