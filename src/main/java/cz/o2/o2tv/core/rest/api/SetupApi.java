/*
 * Retrofit interface with two GET calls: the fixed setup path parsed into a Config, and any
 * caller-given URL returned as raw JSON.
 */
package cz.o2.o2tv.core.rest.api;

import com.google.gson.JsonElement;

import cz.o2.o2tv.core.models.Config;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SetupApi {

    @GET("unity/api/v1/mobapp-setup/")
    Call<Config> getMobappSetup();

    @GET
    Call<JsonElement> getJson(
        @Url String url
    );
}
