/*
 * Extracts the leading integer from a dotted version string.
 */
package cz.o2.o2tv.config;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VersionUtils {

    public static final int getMajorVersion(String $this$getMajorVersion) {
        Intrinsics.checkParameterIsNotNull($this$getMajorVersion, "$this$getMajorVersion");

        try {
            // Takes the text before the first dot and parses it, so 12.3.4 gives 12. An empty or
            // non-numeric first part, such as v2 in v2.1, raises IllegalStateException wrapping
            // the parse error.
            return Integer.parseInt((String) CollectionsKt.first(StringsKt.split($this$getMajorVersion, new String[]{"."}, false, 0)));
        } catch (Exception e) {
            throw new IllegalStateException("Fail to extract major version from: " + $this$getMajorVersion, e);
        }
    }
}
