/*
 * Retrofit interface with one parameterless GET of mobile/tv/tile.json, decoded as
 * GetProgramTipsResponse.
 */
package cz.o2.o2tv.core.rest.programtips;

import cz.o2.o2tv.core.rest.programtips.responses.GetProgramTipsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
public interface ProgramTipsApi {

    @GET("mobile/tv/tile.json")
    Call<GetProgramTipsResponse> getProgramTips();
}
