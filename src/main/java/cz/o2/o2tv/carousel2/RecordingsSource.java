/*
 * Loads the recordings list together with a separate recording-time summary. load posts empty
 * values to both LiveDatas and requests the recordings. On error both get an unknown error. On
 * success a background task writes each recording's pvr id onto the matching stored programs, then
 * publishes the recordings sorted by start time and a RecordingsInfo. getRecordingsInfo calls
 * refresh when the list has no value yet.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.nangu.RecordingsInfo;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.requests.GetRecordingsRequest;
import cz.o2.o2tv.core.rest.nangu.responses.GetRecordingsResponse;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.repository.AsyncListLoader;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordingsSource extends AsyncListLoader<PvrProgram> {
    private final AppDatabase database;
    /**
     * Passed to the request; the one-argument and marker constructors default it to true.
     */
    private final boolean permanentOnly;
    /**
     * Second output besides the list; written only in load and its callback.
     */
    private final MutableLiveData<Resource<RecordingsInfo>> recordingsInfo;

    public RecordingsSource(AppDatabase appDatabase, boolean permanentOnly) {
        super();
        Intrinsics.checkParameterIsNotNull(appDatabase, "mDatabase");
        this.database = appDatabase;
        this.permanentOnly = permanentOnly;
        this.recordingsInfo = new MutableLiveData<>();
    }

    public RecordingsSource(AppDatabase appDatabase) {
        this(appDatabase, true);
    }

    public /* synthetic */ RecordingsSource(AppDatabase appDatabase, boolean z, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // The mask value 2 marks the flag as omitted, so i = 2 uses true whatever z holds, while i
        // = 0 keeps z.
        this(appDatabase, (i & 2) != 0 ? true : z);
    }

    @Override
    protected void load(final MutableLiveData liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        Resource.Companion companion = Resource.Companion;
        liveData.postValue(companion.empty());
        // Both outputs are reset before the request, so each starts this load from an empty
        // resource.
        this.recordingsInfo.postValue(companion.empty());
        new GetRecordingsRequest(0, 199, this.permanentOnly).executeAsync(new RequestCallback<GetRecordingsResponse>() {
            @Override
            public void onError(ApiException apiException) {
                Intrinsics.checkParameterIsNotNull(apiException, "apiException");
                Resource.Companion resourceCompanion = Resource.Companion;
                liveData.setValue(resourceCompanion.unknownError(apiException.getMessage()));
                // The error also goes to recordingsInfo, so observers of the summary alone learn
                // that the load failed.
                RecordingsSource.this.recordingsInfo.setValue(resourceCompanion.unknownError(apiException.getMessage()));
            }

            @Override
            public void onSuccess(final GetRecordingsResponse response) {
                // Runs in the background: syncs the stored programs' recording ids, then publishes the recordings
                final class SyncRecordingsTask extends Lambda implements Function1 {
                    SyncRecordingsTask() {
                        super(1);
                    }

                    /**
                     * Runs off the main thread through doAsync, which is why every result below is
                     * published with postValue.
                     */
                    public final void run(AnkoAsyncContext asyncContext) {
                        Intrinsics.checkParameterIsNotNull(asyncContext, "$receiver");
                        Iterable entities;
                        Map map;
                        if (response != null && (entities = response.getEntities()) != null) {
                            // Sizes the map for the entity count (the size when entities is a
                            // Collection, else 10), never below 16.
                            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entities, 10)), 16);
                            map = new LinkedHashMap<>(capacity);
                            for (Object entity : entities) {
                                // Keys recordings by epg id; with duplicate epg ids the later
                                // recording replaces the earlier one.
                                map.put(((PvrProgram) entity).getEpgId(), entity);
                            }
                        } else {
                            // With no response or no entities the map is empty, so every program
                            // the DAO returns ends up with a null pvr id.
                            map = MapsKt.emptyMap();
                        }
                        Iterable programs = RecordingsSource.this.database.programDao().getProgramsByEpgIdsOrPvr(CollectionsKt.toList(map.keySet()));
                        List<Program> changed = new ArrayList<>();
                        for (Object item : programs) {
                            Program program = (Program) item;
                            Integer pvrProgramId = null;
                            // Target id is the matching recording's pvr id, or null when no
                            // recording matches. For example, a program with epg id 42 and pvr id
                            // 7, with a recording for 42 carrying pvr id 9, gets 9; a program
                            // whose epg id has no recording loses its id.
                            if (map.containsKey(program.getEpgId())) {
                                PvrProgram pvrProgram = (PvrProgram) map.get(program.getEpgId());
                                if (pvrProgram != null) {
                                    pvrProgramId = pvrProgram.getPvrProgramId();
                                }
                            }
                            // Only programs whose id actually changes are collected, so unchanged
                            // rows are not rewritten by updatePrograms.
                            if (!Intrinsics.areEqual(program.getPvrProgramId(), pvrProgramId)) {
                                program.setPvrProgramId(pvrProgramId);
                                changed.add(program);
                            }
                        }
                        RecordingsSource.this.database.programDao().updatePrograms(changed);
                        Resource.Companion resourceCompanion = Resource.Companion;
                        Object sorted = null;
                        if (response != null) {
                            List recordings = response.getEntities();
                            if (recordings != null) {
                                // Sorted with StartTimeComparator; a null response or entity list
                                // publishes success(null) for the list.
                                sorted = CollectionsKt.sortedWith(recordings, new StartTimeComparator<>());
                            }
                        }
                        liveData.postValue(resourceCompanion.success(sorted));
                        // Each time figure falls back to 0 when the response is null, so the
                        // summary is still a success then.
                        RecordingsSource.this.recordingsInfo.postValue(resourceCompanion.success(new RecordingsInfo(
                                response != null ? response.getRecordingTimeUsed() : 0,
                                response != null ? response.getRecordingTimeRemaining() : 0,
                                response != null ? response.getPermanentRecordingTimeUsed() : 0)));
                    }

                    @Override
                    public Object invoke(Object o) {
                        run((AnkoAsyncContext) o);
                        return Unit.INSTANCE;
                    }
                }
                // Starts the task in the background with the anonymous callback as receiver and
                // null passed for the exception handler.
                AsyncKt.doAsync(this, null, new SyncRecordingsTask());
            }
        });
    }

    public final LiveData<Resource<RecordingsInfo>> getRecordingsInfo() {
        // When the inherited mediator holds no value, refresh() is called first; the summary
        // itself is written only by load.
        if (getMediator().getValue() == null) {
            refresh();
        }
        return this.recordingsInfo;
    }
}
