/*
 * Exposes Locale.ROOT through a static getter and a Companion method that delegates to it;
 * TrackFormats uses it for an extra subtitle entry.
 */
package cz.pelvalin.o2.o2tv.player.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Locale;

public final class RootLocaleHolder {

        public static final Companion Companion = new Companion(null);
    private static final Locale ROOT = Locale.ROOT;

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Locale getRoot() {
            return RootLocaleHolder.getRoot();
        }
    }

    public static final Locale getRoot() {
        return ROOT;
    }
}
