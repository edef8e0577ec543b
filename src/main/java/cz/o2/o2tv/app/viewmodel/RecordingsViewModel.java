/*
 * Splits one RecordingsSource stream into past and upcoming lists through the two mappers, and
 * also exposes its recordings info. A broadcast receiver refreshes the source when a recordings
 * service broadcast reports success. Callers must pair registerRecordingsReceiver with
 * unregisterRecordingsReceiver on the same context.
 */
package cz.o2.o2tv.app.viewmodel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.carousel2.RecordingsSource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.nangu.RecordingsInfo;
import cz.o2.o2tv.core.services.RecordingsService;

import java.util.List;

public final class RecordingsViewModel {
    private final AppDatabase database;
    private final LiveData<Resource<List<PvrProgram>>> pastRecordings;
    private final LiveData<Resource<RecordingsInfo>> recordingsInfo;
    private final RecordingsSource recordingsRepository;
    private final BroadcastReceiver recordingsReceiver;
    private final LiveData<Resource<List<PvrProgram>>> upcomingRecordings;

    public RecordingsViewModel(Application application) {
        this.database = AppDatabase.Companion.getInstance(application);
        this.recordingsRepository = new RecordingsSource(this.database, false, 2, null);
        // Both mapped streams observe the same source LiveData. Transformations.map only observes
        // the source while the mapped LiveData has active observers, and reruns the mapper on each
        // emission.
        LiveData<Resource<List<PvrProgram>>> map = Transformations.map(this.recordingsRepository.getLiveData(), PastRecordingsMapper.INSTANCE);
        this.pastRecordings = map;
        LiveData<Resource<List<PvrProgram>>> map2 = Transformations.map(this.recordingsRepository.getLiveData(), UpcomingRecordingsMapper.INSTANCE);
        this.upcomingRecordings = map2;
        this.recordingsInfo = this.recordingsRepository.getRecordingsInfo();
        this.recordingsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent, a missing status extra or any other status leaves the recordings
                // unrefreshed.
                String status = intent != null ? intent.getStringExtra("base_intent_service_status") : null;
                if ("base_intent_service_success".equals(status)) {
                    refreshRecordings();
                }
            }
        };
    }

    public final LiveData<Resource<List<PvrProgram>>> getPastRecordings() {
        return this.pastRecordings;
    }

    public final LiveData<Resource<List<PvrProgram>>> getUpcomingRecordings() {
        return this.upcomingRecordings;
    }

    public final LiveData<Resource<RecordingsInfo>> getRecordingsInfo() {
        return this.recordingsInfo;
    }

    public final void refreshRecordings() {
        this.recordingsRepository.refresh();
    }

    public final void registerRecordingsReceiver(Context context) {
        // The filter from RecordingsService decides which broadcasts reach onReceive.
        context.registerReceiver(this.recordingsReceiver, RecordingsService.Companion.createIntentFilter());
    }

    public final void unregisterRecordingsReceiver(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered on
        // the context.
        context.unregisterReceiver(this.recordingsReceiver);
    }
}
