/*
 * Loads one program's detail by programId: posts an empty resource, then starts an async request
 * whose ProgramDetailCallback fills the same LiveData.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.unity.requests.GetProgramDetailRequest;
import cz.o2.o2tv.repository.LiveDataLoader;

import kotlin.jvm.internal.Intrinsics;

public final class ProgramDetailSource extends LiveDataLoader<Program> {
    /**
     * Fixed at construction; every load requests this same program.
     */
    private final long programId;

    public ProgramDetailSource(long programId) {
        this.programId = programId;
    }

    @Override
    protected void load(MutableLiveData<Resource<Program>> liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        // Clears the earlier value before the request is sent.
        liveData.postValue(Resource.Companion.empty());
        new GetProgramDetailRequest(this.programId).executeAsync(new ProgramDetailCallback(liveData));
    }
}
