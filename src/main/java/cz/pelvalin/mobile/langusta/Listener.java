package cz.pelvalin.mobile.langusta;

import androidx.annotation.NonNull;

/**
 * Told on the UI thread when translations for a language are ready.
 */
public interface Listener {

    /**
     * @param language The language of the translations now in use
     * @param init True for the first translations after initialization
     */
    void onChanged(@NonNull String language, boolean init);
}
