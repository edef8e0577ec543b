package cz.pelvalin.mobile.langusta;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Loads the bundle of the configured platform through the provider on a background thread and
 * hands the translation map of the current language to the observer on the UI thread.
 */
final class TranslationMapRepository {

    interface Observer {
        void onChanged(String language, Map<String, String> map);
    }

    private final Config mConfig;

    private final Observer mObserver;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Nullable
    private volatile String mLanguage;

    @Nullable
    private volatile LocalizationBundle mBundle;

    TranslationMapRepository(@NonNull Context context, @NonNull Config config, @NonNull Observer observer) {
        mConfig = config;
        mObserver = observer;
    }

    void setLanguage(@NonNull String language) {
        mLanguage = language;
        if (mBundle != null) {
            publish(language, mBundle);
        }
        if (mBundle == null || mConfig.isUpdateOnInit()) {
            update(false);
        }
    }

    /**
     * Downloads the bundle again for the current language; the provider returns the whole bundle
     * of the platform, so all and one language load alike.
     *
     * @return false when no language is set yet
     */
    boolean update(final boolean all) {
        final String language = mLanguage;
        if (language == null) {
            return false;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final LocalizationBundle current = mBundle;
                final String version = current != null && current.getVersion() != null ? current.getVersion() : "";
                final LocalizationBundle bundle = mConfig.getProvider().getLocalizationBundle(mConfig.getPlatform(), version, language);
                if (bundle != null && bundle.getLocalizations() != null) {
                    bundle.retain(mConfig.getPlatform(), null);
                    mBundle = bundle;
                    publish(language, bundle);
                }
            }
        });
        return true;
    }

    private void publish(final String language, @NonNull LocalizationBundle bundle) {
        final Map<String, Map<String, String>> maps = bundle.convertToLanguageMaps(language);
        final Map<String, String> map = maps != null ? maps.get(mConfig.getPlatform()) : null;
        if (map != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mObserver.onChanged(language, map);
                }
            });
        }
    }

    void reset() throws InterruptedException {
        mExecutor.shutdownNow();
        mExecutor.awaitTermination(1, TimeUnit.SECONDS);
    }
}
