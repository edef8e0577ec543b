/*
 * Process-wide holder of one MutableLiveData for VersionCheck results, so any component can post a
 * result and every observer of this instance receives the latest value.
 */
package cz.o2.o2tv.core.models;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.models.unity.VersionCheck;

public final class VersionCheckBus {
    public static final VersionCheckBus INSTANCE = new VersionCheckBus();
    private static final MutableLiveData<VersionCheck> versionCheckLiveData = new MutableLiveData<>();

    private VersionCheckBus() {
    }

    public final MutableLiveData<VersionCheck> getVersionCheckLiveData() {
        return versionCheckLiveData;
    }
}
