/*
 * Shares one MutableLiveData of VersionCheck across the app through INSTANCE, so callers can post
 * values to it and observe it.
 */
package cz.o2.o2tv.core.models;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.models.unity.VersionCheck;

public final class VersionCheckHolder {
    public static final VersionCheckHolder INSTANCE = new VersionCheckHolder();

    /**
     * Created once at class load, so every caller gets the same LiveData, which starts with no
     * value.
     */
    private static final MutableLiveData<VersionCheck> versionCheck = new
            MutableLiveData<>();

    private VersionCheckHolder() {
    }

    public final MutableLiveData<VersionCheck> getVersionCheck() {
        return versionCheck;
    }
}
