/*
 * Appends two spaces to the captured builder and ignores both arguments; buildLabel passes it to
 * applyIfNotNull2 with the icon and the text.
 */
package cz.o2.o2tv.utils;

import android.text.SpannableStringBuilder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
final class SpacingAppender extends Lambda implements Function2 {
    final SpannableStringBuilder $builder;

    SpacingAppender(SpannableStringBuilder spannableStringBuilder) {
        super(2);
        this.$builder = spannableStringBuilder;
    }

    public final SpannableStringBuilder invoke(int i, String str) {
        Intrinsics.checkParameterIsNotNull(str, "<anonymous parameter 1>");
        return this.$builder.append("  ");
    }

    /**
     * Generic bridge that unboxes the Number and casts to String before calling the typed
     * overload.
     */
    @Override
    public Object invoke(Object o, Object o1) {
        return invoke(((Number) o).intValue(), (String) o1);
    }
}
