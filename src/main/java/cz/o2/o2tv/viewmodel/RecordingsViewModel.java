/*
 * Wraps a recordings controller and exposes its past and upcoming recordings, the recordings info,
 * a refresh event and the toggle state of the recordings view. createController must run before
 * any getter of the recordings data and before any refresh, receiver or toggle call, because each
 * reads the controller field, which is null until then. The three data LiveData objects are taken
 * from the controller lazily on first access and then kept. Deleting recordings is handed to
 * RecordingsService, one queued request per program.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.nangu.RecordingsInfo;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.services.RecordingsService;

import java.util.List;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class RecordingsViewModel extends BaseParcelableViewModel {

    /**
     * Resolved on the first getAvailableRecordingsData call; calling createController again later
     * replaces the controller but not this cached LiveData, and the same holds for the two lazies
     * below.
     */
    private final Lazy<LiveData<Resource<List<PvrProgram>>>> availableRecordingsData =
            LazyKt.lazy(new Function0<LiveData<Resource<List<PvrProgram>>>>() {
                @Override
                public LiveData<Resource<List<PvrProgram>>> invoke() {
                    return recordingsController.getPastRecordings();
                }
            });

    private final Lazy<LiveData<Resource<List<PvrProgram>>>> futureRecordingsData =
            LazyKt.lazy(new Function0<LiveData<Resource<List<PvrProgram>>>>() {
                @Override
                public LiveData<Resource<List<PvrProgram>>> invoke() {
                    return recordingsController.getUpcomingRecordings();
                }
            });

    private final Lazy<LiveData<Resource<RecordingsInfo>>> recordingsInfoData =
            LazyKt.lazy(new Function0<LiveData<Resource<RecordingsInfo>>>() {
                @Override
                public LiveData<Resource<RecordingsInfo>> invoke() {
                    return recordingsController.getRecordingsInfo();
                }
            });
    private final SingleLiveEvent<Void> refreshEvent;
    private cz.o2.o2tv.app.viewmodel.RecordingsViewModel recordingsController;
    private MutableLiveData<Boolean> recordingsEnabled;

    public RecordingsViewModel(Application application) {
        super(application);
        // The toggle starts from the choice saved in UserSessionStore, so the chosen mode is
        // restored when a new ViewModel is created.
        MutableLiveData<Boolean> enabled = new MutableLiveData<>();
        enabled.setValue(UserSessionStore.INSTANCE.isListRecordingsViewSelected());
        recordingsEnabled = enabled;
        refreshEvent = new SingleLiveEvent<>();
    }

    @Override
    protected void onConnectionChanged(final boolean connected) {
        // Any connectivity change, gained or lost, fires one refresh event for observers.
        refreshEvent.call();
    }

    public LiveData<Resource<List<PvrProgram>>> getAvailableRecordingsData() {
        return availableRecordingsData.getValue();
    }

    public LiveData<Resource<List<PvrProgram>>> getFutureRecordingsData() {
        return futureRecordingsData.getValue();
    }

    public LiveData<Resource<RecordingsInfo>> getRecordingsInfoData() {
        return recordingsInfoData.getValue();
    }

    public SingleLiveEvent<Void> getRefreshEvent() {
        return refreshEvent;
    }

    public void createController() {
        recordingsController = new cz.o2.o2tv.app.viewmodel.RecordingsViewModel(getApplication());
    }

    public MutableLiveData<Boolean> getRecordingsEnabled() {
        return recordingsEnabled;
    }

    public void refreshRecordings() {
        recordingsController.refreshRecordings();
    }

    public void attachRecordings(Context context) {
        recordingsController.registerRecordingsReceiver(context);
    }

    public void deleteRecordings(Set<PvrProgram> recordingSet) {
        for (PvrProgram record : recordingSet) {
            // Each program is queued separately with its EPG id and PVR program id; an empty set
            // queues nothing.
            RecordingsService.Companion.enqueueRemoveRecording(getApplication(), record.getEpgId(), record.getPvrProgramId());
        }
    }

    public void toggleRecordingsEnabled() {
        // Flips the stored value: FALSE becomes true, while TRUE or a null value becomes false.
        final boolean selected = Boolean.FALSE.equals(recordingsEnabled.getValue());
        // Drops the saved selection stored under this key whenever the mode changes.
        getSavedParcelables().remove("selected_items_extra");
        recordingsEnabled.setValue(selected);
        // Persisted so the constructor restores the same mode next time, and then the controller
        // reloads the recordings.
        UserSessionStore.INSTANCE.setListRecordingsViewSelected(selected);
        recordingsController.refreshRecordings();
    }

    public void initRecordings(Context context) {
        recordingsController.unregisterRecordingsReceiver(context);
    }
}
