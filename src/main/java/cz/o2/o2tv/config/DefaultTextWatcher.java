/*
 * Lets implementers of Android's TextWatcher override only afterTextChanged, by giving the other
 * two callbacks empty default bodies.
 */
package cz.o2.o2tv.config;

import android.text.TextWatcher;

public interface DefaultTextWatcher extends TextWatcher {
    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Static no-op counterparts of the two defaults, taking the watcher as an explicit first
     * argument that they ignore.
     */
    public static final class TextWatcherDefaults {

        public static void beforeTextChanged(DefaultTextWatcher watcher,
                                             CharSequence s, int start, int count, int after) {
        }

        public static void onTextChanged(DefaultTextWatcher watcher,
                                         CharSequence s, int start, int before, int count) {
        }
    }
}
