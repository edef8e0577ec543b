/*
 * Holds the library state behind the static L facade: the configuration, the LocalizationManager
 * that answers lookups, the TranslationMapRepository that loads data, and weakly held listeners.
 * initialize must run first, through init or setLanguageOrInit; until it does, getManager throws
 * NotReadyException. Choosing a language invalidates the manager and passes the language to the
 * repository. The repository later reports a map through the inner Observer, which installs a map
 * for the current language in the manager and then notifies the listeners.
 */
package cz.pelvalin.mobile.langusta;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Langusta {

    private Config mConfiguration;

    /**
     * Weak references let a listener that nothing else refers to be collected; removeListenerImpl
     * prunes the cleared entries.
     */
    private List<WeakReference<Listener>> mListeners = new ArrayList<>();

    private LocalizationManager mManager;

    private TranslationMapRepository mRepo;

    private void cleanListenersImpl() {
        // Walks backwards so that a removal does not shift indices that are still to be visited.
        for (int idx = mListeners.size() - 1; idx >= 0; idx--) {
            if (mListeners.get(idx).get() == null) {
                mListeners.remove(idx);
            }
        }
    }

    private void notifyOnChange(@NonNull String newLanguage, boolean init) {
        // The list is copied once, so listeners added during onChanged are not called in this
        // pass.
        final List<WeakReference<Listener>> snapshot = new ArrayList<>(mListeners);
        final int len = snapshot.size();
        for (int idx = 0; idx < len; idx++) {
            final Listener listener = snapshot.get(idx).get();
            if (listener != null) {
                listener.onChanged(newLanguage, init);
            }
        }
    }

    private void observeForLanguage(Context context, String newLanguage) {
        // The repository is created once and reused for every later language switch.
        if (mRepo == null) {
            mRepo = new TranslationMapRepository(context, mConfiguration, new Observer());
        }
        // Invalidating first keeps lookups from serving the old language's map. The configuration
        // language is set before the repository request, so a map delivered for it passes the
        // Observer's current-language check.
        mManager.invalidate();
        mConfiguration.setLanguage(newLanguage);
        mRepo.setLanguage(newLanguage);
    }

    void addListenerImpl(@NonNull Listener listener) {
        mListeners.add(new WeakReference<>(listener));
        // A listener added while data is ready is called at once, with init set to false.
        if (mManager.isReady()) {
            listener.onChanged(mConfiguration.getLanguage(), false);
        }
    }

    void clearListenersImpl() {
        mListeners.clear();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    Config config() {
        return mConfiguration;
    }

    @NonNull
    LocalizationManager getManager() {
        if (mManager == null) {
            throw new NotReadyException();
        } else {
            return mManager;
        }
    }

    void initialize(@NonNull Context context, @Nullable String defaultLanguage) {
        if (mConfiguration != null) {
            // A second call throws even when it passes the same context.
            throw new IllegalStateException("Langusta is already configured but with different configuration!");
        } else {
            mConfiguration = Config.getConfig(context);
            mManager = new LocalizationManager(mConfiguration.getValuePolicy());
            // A language passed in by setLanguageOrInit overrides the manifest language; with
            // neither, no load starts and the manager stays not ready.
            if (defaultLanguage == null) {
                defaultLanguage = mConfiguration.getLanguage();
            }
            if (defaultLanguage != null && !defaultLanguage.isEmpty()) {
                observeForLanguage(context, defaultLanguage);
            }
        }
    }

    boolean removeListenerImpl(@NonNull Listener listener) {
        cleanListenersImpl();
        for (int idx = mListeners.size() - 1; idx >= 0; idx--) {
            // Compares by identity and removes only the last matching registration, so a listener
            // that was added twice stays registered once.
            if (mListeners.get(idx).get() == listener) {
                mListeners.remove(idx);
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    void reset() throws InterruptedException {
        mListeners = null;
        mConfiguration = null;
        mManager = null;
        if (mRepo != null) mRepo.reset();
        mRepo = null;
    }

    void setLanguageOrInit(@NonNull Context context, @NonNull String language) {
        if (language.isEmpty()) {
            throw new IllegalArgumentException("Language cannot be empty!");
        }
        if (mConfiguration == null || mManager == null) {
            initialize(context.getApplicationContext(), language);
        } else if (mConfiguration.getLanguage() == null || !mConfiguration.isCurrentLanguage(language)) {
            observeForLanguage(context.getApplicationContext(), language);
        } else if (mRepo != null) {
            mRepo.update(false);
        }
    }

    boolean updateImpl(boolean all) {
        // Returns false until a language has been chosen, because no repository exists before
        // then.
        return mRepo != null && mRepo.update(all);
    }

    private class Observer implements TranslationMapRepository.Observer {

        /**
         * Stays true until the first map is accepted, so only that first delivery reports init to
         * listeners.
         */
        private boolean init = true;

        @Override
        public void onChanged(String newLanguage, Map<String, String> map) {
            // Maps for a language that is no longer current, or maps that arrive after reset, are
            // dropped.
            if (mConfiguration != null && mConfiguration.isCurrentLanguage(newLanguage) && mManager != null) {
                mManager.setTranslations(map);
                notifyOnChange(newLanguage, init);
                init = false;
            }
        }
    }

}
