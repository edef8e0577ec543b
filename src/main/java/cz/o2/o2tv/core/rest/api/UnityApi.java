/*
 * Retrofit interface declaring GET and POST calls on unity/api/v1 paths; each method returns an
 * unexecuted Call whose body is parsed into the named type. Query strings written into some paths,
 * such as groupLimit=1 or grouped=true, are sent along with the method's own @Query values.
 * Methods with a bare @GET take their path as a @Url argument, so the caller picks the endpoint at
 * run time. The nested UnityApiDefaults class fills chosen arguments with default values, picked
 * by bits of an int mask, and then forwards to the receiver's interface method.
 */
package cz.o2.o2tv.core.rest.api;

import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.models.unity.UserProfile;
import cz.o2.o2tv.core.models.unity.VasOrder;
import cz.o2.o2tv.core.models.unity.TvPayment;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.unity.responses.CarouselListResponse;
import cz.o2.o2tv.core.rest.unity.responses.ChannelsResponse;
import cz.o2.o2tv.core.rest.unity.responses.EpgGroupedResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetAdultMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetBestRatedMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetCurrentVersionResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetDevicesResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetEpgResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetEpgValidFromResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetTrailerStreamResponse;
import cz.o2.o2tv.core.rest.unity.responses.GetValidFromResponse;
import cz.o2.o2tv.core.rest.unity.responses.MovieDetailResponse;
import cz.o2.o2tv.core.rest.unity.responses.ProgramGroupedResponse;
import cz.o2.o2tv.core.rest.unity.responses.RelatedMoviesResponse;
import cz.o2.o2tv.core.rest.unity.responses.RelatedProgramsResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchChannelsResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchMovieListsResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchTvListsResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface UnityApi {

    @GET("unity/api/v1/search/movies/depr/")
    Call<SearchMovieListsResponse> searchMoviesDepr(
        @Query("q") String query,
        @Query("language") String language,
        @Query("audience") String audience
    );

    @GET("unity/api/v1/lists/slug/")
    Call<Carousel> getListBySlug(
        @Query("slug") String slug
    );

    /**
     * Both values travel as request headers rather than query parameters; Retrofit leaves out a
     * header whose value is null.
     */
    @GET("unity/api/v1/payments/tv/")
    Call<TvPayment> getTvPayment(
        @Header("x-o2tv-device-id") String deviceId,
        @Header("x-o2tv-sdata") String sdata
    );

    /**
     * epgId fills the path segment, and the query string already in the path is kept and sent with
     * the request.
     */
    @GET("unity/api/v1/lists/programs/{epgId}/?episodeUsage=series&merge=isFuture")
    Call<CarouselListResponse> getProgramLists(
        @Path("epgId") long epgId
    );

    /**
     * Each entry of the MultiValueMap is added as a query parameter after q and the fixed
     * groupLimit=1.
     */
    @GET("unity/api/v1/search/tv/depr/?groupLimit=1")
    Call<SearchTvListsResponse> searchTvDepr(
        @Query("q") String query,
        @QueryMap MultiValueMap<String, String> params
    );

    @GET("unity/api/v1/versions/mobapp/")
    Call<GetCurrentVersionResponse> getCurrentVersion(
        @Query("appVersion") String appVersion,
        @Query("platform") String platform
    );

    @GET("unity/api/v1/movies/{entityId}/related/")
    Call<RelatedMoviesResponse> getRelatedMovies(
        @Path("entityId") int entityId
    );

    @GET("unity/api/v1/epg/validity/")
    Call<GetValidFromResponse> getEpgValidity();

    @GET("unity/api/v1/programs/{id}/grouped/")
    Call<ProgramGroupedResponse> getGroupedProgram(
        @Path("id") long id
    );

    @GET("unity/api/v1/search/channels/")
    Call<SearchChannelsResponse> searchChannels(
        @Query("q") String query
    );

    /**
     * The path argument supplies the URL and is resolved against the client's base URL when
     * relative; offset and limit page through the results.
     */
    @GET
    Call<GetBestRatedMoviesResponse> getBestRatedMovies(
        @Url String path,
        @Query("offset") int offset,
        @Query("limit") int limit,
        @QueryMap MultiValueMap<String, String> queryParams
    );

    @GET("unity/api/v1/programs/{id}/")
    Call<Program> getProgram(
        @Path("id") long id
    );

    @GET("unity/api/v1/channels/")
    Call<ChannelsResponse> getChannels();

    @GET("unity/api/v1/epg/validity/channeldays/")
    Call<GetEpgValidFromResponse> getEpgValidityChannelDays();

    @GET("unity/api/v1/user/profile/")
    Call<UserProfile> getUserProfile();

    @GET("unity/api/v1/lists/")
    Call<CarouselListResponse> getLists(
        @QueryMap MultiValueMap<String, String> queryParams
    );

    /**
     * POST with no request body; the access token and sdata go only in headers.
     */
    @POST("unity/api/v1/payments/tv/vas/")
    Call<VasOrder> createVasOrder(
        @Header("x-o2tv-access-token") String accessToken,
        @Header("x-o2tv-sdata") String sdata
    );

    @GET
    Call<GetMoviesResponse> getMovies(
        @Url String path,
        @Query("offset") int offset,
        @Query("limit") int limit,
        @QueryMap MultiValueMap<String, String> params
    );

    @GET("unity/api/v1/epg/?contentType=serial&grouped=true&isFuture=false")
    Call<EpgGroupedResponse> getEpgByIds(
        @Query("epgIds") List<Long> programsIds
    );

    /**
     * limit is a boxed Integer, so passing null drops the limit parameter from the query; Retrofit
     * skips null query values.
     */
    @GET
    Call<EpgGroupedResponse> getEpgChannels(
        @Url String name,
        @Query("encodedChannels") String encodedChannels,
        @Query("offset") int offset,
        @Query("limit") Integer limit,
        @QueryMap Map<String, String> queryParams
    );

    @GET("unity/api/v1/movies/detail/depr/")
    Call<MovieDetailResponse> getMovieDetail(
        @Query("entityId") int entityId,
        @Query("language") String language
    );

    @GET("unity/api/v1/devices/")
    Call<GetDevicesResponse> getDevices(
        @Header("x-o2tv-sdata") String sdata
    );

    /**
     * from and to are boxed, so null leaves them out; each channelKey element becomes its own
     * repeated channelKey parameter.
     */
    @GET("unity/api/v1/epg/depr/")
    Call<GetEpgResponse> getEpgDepr(
        @Query("from") Long from,
        @Query("to") Long to,
        @Query("channelKey") List<String> channelKey,
        @Query("forceLimit") boolean forceLimit,
        @Query("limit") int limit
    );

    @GET
    Call<GetAdultMoviesResponse> getAdultMovies(
        @Url String path,
        @Query("offset") int offset,
        @Query("limit") int limit,
        @Query("language") String language
    );

    /**
     * isFuture is a boxed Boolean, so null omits it and only epgId and encodedChannels are sent.
     */
    @GET("unity/api/v1/programs/{epgId}/related/")
    Call<RelatedProgramsResponse> getProgramRelated(
        @Path("epgId") long epgId,
        @Query("encodedChannels") String encodedChannels,
        @Query("isFuture") Boolean isFuture
    );

    @GET("unity/api/v1/movies/{entityId}/trailer/playlist/")
    Call<GetTrailerStreamResponse> getMovieTrailerPlaylist(
        @Path("entityId") int epgId
    );

    /** Default-argument helpers; bits of {@code mask} mark arguments that take their default value. */
    final class UnityApiDefaults {

        /**
         * Only bit 8, the language argument, has a default: when set, ApiClient's current language
         * replaces the given one, so mask 8 with language "x" sends the client language. A
         * non-null marker throws before any Call is built.
         */
        @GET
        public static Call getAdultMovies(UnityApi receiver, String path, int offset, int limit, String language, int mask, Object marker) {
            if (marker != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getAdultMovies");
            return receiver.getAdultMovies(path, offset, limit, (mask & 8) != 0 ? ApiClient.INSTANCE.getLanguage() : language);
        }

        /**
         * Bit 1 sends a null appVersion, which drops it from the query, and bit 2 sends "ANDROID"
         * as platform; mask 3 therefore calls getCurrentVersion(null, "ANDROID").
         */
        @GET("unity/api/v1/versions/mobapp/")
        public static Call getCurrentVersion(UnityApi receiver, String appVersion, String platform, int mask, Object marker) {
            if (marker != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getCurrentVersion");
            return receiver.getCurrentVersion((mask & 1) != 0 ? null : appVersion, (mask & 2) != 0 ? "ANDROID" : platform);
        }

        /**
         * Bits 1, 2 and 4 null out from, to and the channel list, bit 8 forces forceLimit to true
         * and bit 16 sets limit to 500; mask 31 gives getEpgDepr(null, null, null, true, 500).
         */
        @GET("unity/api/v1/epg/depr/")
        public static Call getEpgDepr(UnityApi receiver, Long _from, Long _to, List channelNames, boolean forceLimit, int limit, int mask, Object marker) {
            if (marker != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getEpg");
            return receiver.getEpgDepr((mask & 1) != 0 ? null : _from, (mask & 2) != 0 ? null : _to, (mask & 4) != 0 ? null : channelNames, (mask & 8) != 0 ? true : forceLimit, (mask & 16) != 0 ? 500 : limit);
        }

        /**
         * entityId has no default, so bit 1 is not tested; bit 2 swaps in ApiClient's current
         * language, as in getAdultMovies.
         */
        @GET("unity/api/v1/movies/detail/depr/")
        public static Call getMovieDetail(UnityApi receiver, int entityId, String language, int mask, Object marker) {
            if (marker != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getMovieDetail");
            return receiver.getMovieDetail(entityId, (mask & 2) != 0 ? ApiClient.INSTANCE.getLanguage() : language);
        }
    }
}
