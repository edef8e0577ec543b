package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.RelatedProgramsResponse;

import retrofit2.Call;

/**
 * Programmes like the given one on the user's channels: upcoming ones when related is set, past ones otherwise.
 */
public final class GetRelatedProgramsRequest extends UnityApiRequest<RelatedProgramsResponse> {
    private final long programId;
    private final boolean related;

    public GetRelatedProgramsRequest(long programId, boolean related) {
        this.programId = programId;
        this.related = related;
    }

    @Override
    public Call<RelatedProgramsResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getProgramRelated(programId, UserSessionStore.INSTANCE.getEncodedChannels(), related);
    }
}
