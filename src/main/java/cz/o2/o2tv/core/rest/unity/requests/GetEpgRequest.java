/*
 * Requests the EPG from the Unity API, optionally bounded by a start time and an end time; either
 * bound may be null.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.api.UnityApi;
import cz.o2.o2tv.core.rest.unity.responses.GetEpgResponse;

import kotlin.jvm.internal.DefaultConstructorMarker;
import retrofit2.Call;

public final class GetEpgRequest extends UnityApiRequest<GetEpgResponse> {
    private final Long startTime;

    private final Long endTime;

    public GetEpgRequest() {
        // Mask 3 is 1 + 2, so both bounds become null.
        this(null, null, 3, null);
    }
    public GetEpgRequest(Long startTime, Long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    // Default-arguments constructor: bits 1 and 2 of the mask reset startTime and endTime to null.
    public GetEpgRequest(Long startTime, Long endTime, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? null : startTime, (defaultsMask & 2) != 0 ? null : endTime);
    }

    @Override
    public Call<GetEpgResponse> createCall() {
        // Mask 28 is 4 + 8 + 16, so the three arguments after the time bounds (null, false, 0) are
        // left to their defaults in UnityApiDefaults.
        return UnityApi.UnityApiDefaults.getEpgDepr(ApiClient.INSTANCE.getUnityApi(), this.startTime, this.endTime, null, false, 0, 28, null);
    }
}
