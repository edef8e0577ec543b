/*
 * Loads one PVR program by pvrProgramId: posts an empty resource, then starts an async request
 * whose PvrProgramCallback sets the program or the error in the same LiveData.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.rest.nangu.requests.GetPvrProgramRequest;
import cz.o2.o2tv.repository.LiveDataLoader;

import kotlin.jvm.internal.Intrinsics;

public final class PvrProgramSource extends LiveDataLoader<PvrProgram> {
    /**
     * Fixed at construction; every load requests this id.
     */
    private final int pvrProgramId;

    public PvrProgramSource(int pvrProgramId) {
        this.pvrProgramId = pvrProgramId;
    }

    @Override
    protected void load(MutableLiveData<Resource<PvrProgram>> liveData) {
        Intrinsics.checkParameterIsNotNull(liveData, "liveData");
        liveData.postValue(Resource.Companion.empty());
        new GetPvrProgramRequest(this.pvrProgramId).executeAsync(new PvrProgramCallback(liveData));
    }
}
