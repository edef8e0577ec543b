/*
 * Fetches program tips through the program-tips API. Unlike the Unity and OAuth requests, it
 * extends RestRequest directly and builds a call with no parameters in buildRequest.
 */
package cz.o2.o2tv.core.rest.programtips.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.programtips.responses.GetProgramTipsResponse;

import retrofit2.Call;

public final class GetProgramTipsRequest
        extends RestRequest<GetProgramTipsResponse> {
    @Override
    public Call<GetProgramTipsResponse> buildRequest() {
        return ApiClient.INSTANCE.getProgramTipsApi()
                .getProgramTips();
    }
}
