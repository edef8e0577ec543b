/*
 * List loader for the programs of one group: load posts an empty resource, then starts
 * GetProgramGroupedRequest with the channel DAO and the group id, and GroupedProgramsCallback
 * posts the outcome.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.core.models.unity.ChannelWithProgram;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.repository.ListLiveDataLoader;
import cz.o2.o2tv.core.database.dao.ChannelDao;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.unity.requests.GetProgramGroupedRequest;

import kotlin.jvm.internal.Intrinsics;

public final class GroupedProgramsLiveData extends ListLiveDataLoader<ChannelWithProgram> {
    private final ChannelDao channelDao;
    private final long groupId;

    public GroupedProgramsLiveData(ChannelDao channelDao, long groupId) {
        Intrinsics.checkParameterIsNotNull(channelDao, "channelDao");
        this.channelDao = channelDao;
        this.groupId = groupId;
    }

    @Override
    protected void load(MutableLiveData mutableLiveData) {
        Intrinsics.checkParameterIsNotNull(mutableLiveData, "liveData");
        // Observers hold this empty resource until the callback replaces it with the result or an
        // error.
        mutableLiveData.postValue(Resource.Companion.empty());
        new GetProgramGroupedRequest(this.channelDao, this.groupId).executeAsync(new GroupedProgramsCallback(mutableLiveData));
    }
}
