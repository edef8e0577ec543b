/*
 * Sends all the given programme ids in one call and returns the matching EPG entries.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.EpgGroupedResponse;

import java.util.List;

import retrofit2.Call;

/**
 * The serials the given watched programmes belong to.
 */
public final class GetUserSerialsRequest extends UnityApiRequest<EpgGroupedResponse> {
    private final List<Long> programIds;

    public GetUserSerialsRequest(List<Long> programIds) {
        // The list is kept as passed, not copied, so the caller's later changes show up when the
        // call is built.
        this.programIds = programIds;
    }

    @Override
    public Call<EpgGroupedResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getEpgByIds(programIds);
    }
}
