/*
 * Declares the Retrofit calls to the Nangu server for configuration, stream addresses, channel
 * lists, paired devices, watch history, purchased films, recordings and PIN settings. Several
 * endpoints have a short default overload that fixes language, paging or cache arguments and
 * delegates to the fully annotated overload, which builds the request. The nested NanguApiDefaults
 * class offers the same defaults through a bit mask, so a caller can choose the default argument
 * by argument. Changing actions such as device removal and PIN changes are sent as GET requests
 * with query parameters.
 */
package cz.o2.o2tv.core.rest.nangu;

import cz.o2.o2tv.core.models.nangu.PairedDevice;
import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.models.nangu.StreamDrm;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.models.nangu.WatchPosition;
import cz.o2.o2tv.core.rest.nangu.responses.ConfigurationResponse;
import cz.o2.o2tv.core.rest.nangu.responses.GetContentHistoryResponse;
import cz.o2.o2tv.core.rest.nangu.responses.GetRecordingsResponse;
import cz.o2.o2tv.core.rest.nangu.responses.MoviesResponse;
import cz.o2.o2tv.core.rest.nangu.responses.NanguChannelsResponse;
import cz.o2.o2tv.core.rest.nangu.responses.ParentalPinHashResponse;
import cz.o2.o2tv.core.rest.nangu.responses.PvrProgramIdResponse;
import cz.o2.o2tv.core.rest.nangu.responses.StreamUriResponse;
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse;

import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Rest api for communication with Nangu server.
 */
public interface NanguApi {

	@GET("sws/server/settings/configuration.json")
	Call<ConfigurationResponse> getConfiguration(@Query("isp") String isp);

	/**
	 * The boxed Long and Integer parameters may be null, and Retrofit leaves a null query value
	 * out of the URL, so callers pass only the keys that fit the requested stream.
	 */
	@GET("sws/server/streaming/uris.json")
	Call<StreamUriResponse> getStreamUris(@Query("serviceType") String serviceType,
	                                      @Query("deviceType") String deviceType,
	                                      @Query("streamingProtocol") String streamingProtocol,
	                                      @Query("subscriptionCode") String subscriptionCode,
	                                      @Query("fromTimestamp") Long fromTimestamp,
	                                      @Query("toTimestamp") Long toTimestamp,
	                                      @Query("channelKey") String channelKey,
	                                      @Query("contentId") Integer contentId,
	                                      @Query("id") Long id,
	                                      @Query("encryptionType") StreamDrm encryptionType);

	/**
	 * Each element of offer becomes its own offer query parameter.
	 */
	@GET("sws/server/tv/channels.json")
	Call<NanguChannelsResponse> getChannels(@Query("locality") String locality,
	                                        @Query("tariff") String tariff,
	                                        @Query("isp") String isp,
	                                        @Query("language") String language,
	                                        @Query("deviceType") String deviceType,
	                                        @Query("liveTvStreamingProtocol") String liveTvStreamingProtocol,
	                                        @Query("offer") List<String> offer);

	/**
	 * The preference name is fixed in the path's query string, so this call and
	 * setUserChannelNumbers read and write the same stored preference.
	 */
	@GET("sws/subscription/settings/get-user-pref.json?name=nangu.channelListUserChannelNumbers")
	Call<UserChannelNumbersListsResponse> getChannelNumbersLists();

	/**
	 * The request body is sent as the new preference value, and share=false is fixed in the path.
	 */
	@POST("sws/subscription/settings/set-user-pref.json?name=nangu.channelListUserChannelNumbers&share=false")
	Call<Void> setUserChannelNumbers(@Body RequestBody body);

	@GET("sws/subscription/settings/paired-devices.json")
	Call<List<PairedDevice>> getPairedDevices();

	@GET("sws/subscription/settings/set-device-name.json")
	Call<Void> setDeviceName(@Query("deviceId") String deviceId, @Query("deviceName") String newDeviceName);

	@GET("sws/subscription/settings/remove-device.json")
	Call<Void> removeDevice(@Query("deviceId") String deviceId);

	@GET("sws/subscription/settings/subscription-configuration.json")
	Call<SubscribedConfiguration> getSubscriptionConfiguration();

	/**
	 * watchPosition is boxed, so passing null records the visit without a position parameter.
	 */
	@GET("sws/subscription/content/add-visited.json")
	Call<Void> addVisitedContent(@Query("contentId") int programId,
	                             @Query("contentDataType") String contentDataType,
	                             @Query("watchPosition") Double watchPosition);

	@GET("sws/subscription/content/get-visited.json")
	Call<WatchPosition> getWatchPosition(@Query("firstEntityOffset") int firstEntityOffset,
	                                     @Query("entityCount") int entityCount,
	                                     @Query("language") String language,
	                                     @Query("audience") String audience,
	                                     @Query("contentDataType") String contentDataType,
	                                     @Query("tariff") String tariff,
	                                     @Query("contentId") String programId);
	/**
	 * Asks for the history entry of one programme: offset 0 and count 1 return only the first
	 * match, with Czech language and the OVER_18 audience fixed. The seven-argument overload
	 * carries the annotations and builds the request.
	 */
	default Call<WatchPosition> getWatchPosition(@Query("contentDataType") String contentDataType,
	                                             @Query("tariff") String tariff,
	                                             @Query("contentId") String programId) {
		// Defaulted parameters
		int firstEntityOffset = 0;
		int entityCount = 1;
		//cs_CZ
		String language = "ces";
		String audience = "OVER_18";

		return getWatchPosition(firstEntityOffset, entityCount, language, audience, contentDataType, tariff, programId);
	}

	/**
	 * Uses the same endpoint as getWatchPosition but parses the reply as a history list, and the
	 * caller chooses the page and audience.
	 */
	@GET("sws/subscription/content/get-visited.json")
	Call<GetContentHistoryResponse> getVisitedContent(@Query("firstEntityOffset") int firstEntityOffset,
	                                                  @Query("entityCount") int entityCount,
	                                                  @Query("language") String language,
	                                                  @Query("contentDataType") String contentDataType,
	                                                  @Query("tariff") String tariff,
	                                                  @Query("audience") String audience);

	@GET("sws/subscription/vod/purchased-entities.json")
	Call<MoviesResponse> getPurchasedMovies(
			@Header("X-Purge-Cache") String headerCachePurge,
			@Query("firstEntityOffset") int firstEntityOffset,
			@Query("entityCount") int entityCount,
			@Query("audience") String audience,
			@Query("language") String language,
			@Query("clientCache") String clientCache);
	/**
	 * Fixes language to ces and clientCache to the string true, then delegates to the six-argument
	 * overload that carries the request annotations.
	 */
	default Call<MoviesResponse> getPurchasedMovies(
			@Header("X-Purge-Cache") String headerCachePurge,
			@Query("firstEntityOffset") int firstEntityOffset,
			@Query("entityCount") int entityCount,
			@Query("audience") String audience) {
		// Defaulted parameters

		headerCachePurge = null;
		//cs_CZ
		String language = "ces";
		String clientCache = "true";

		return getPurchasedMovies(headerCachePurge, firstEntityOffset, entityCount, audience, language, clientCache);
	}

	@GET("sws/subscription/vod/pvr-program-detail.json")
	Call<PvrProgram> getPvrProgram(@Query("pvrProgramId") int pvrProgramId,
	                               @Query("language") String language);
	/**
	 * Requests the recording detail in Czech through the annotated two-argument overload.
	 */
	default Call<PvrProgram> getPvrProgram(@Query("pvrProgramId") int pvrProgramId){
		// Defaulted parameters
		//cs_CZ
		String language = "ces";
		return getPvrProgram(pvrProgramId, language);
	}

	@GET("sws/subscription/vod/pvr-programs.json")
	Call<GetRecordingsResponse> getRecordings(@Header("X-Purge-Cache") String headerCachePurge,
	                                          @Query("firstEntityOffset") int firstEntityOffset,
	                                          @Query("entityCount") int entityCount,
	                                          @Query("language") String language,
	                                          @Query("clientCache") boolean clientCache,
	                                          @QueryMap Map<String, String> queryParams
	);
	default Call<GetRecordingsResponse> getRecordings(@Header("X-Purge-Cache") String headerCachePurge,
	                                          @Query("firstEntityOffset") int firstEntityOffset,
	                                          @Query("entityCount") int entityCount) {
		//cs_CZ
		String language = "ces";
		boolean clientCache = true;
		Map<String, String> queryParams = MapsKt.emptyMap();

		return getRecordings(headerCachePurge, firstEntityOffset, entityCount, language, clientCache, queryParams);
	}

	@GET("sws/subscription/vod/pvr-add-program.json")
	Call<PvrProgramIdResponse> addPvrProgram(@Query("epgId") long epgId);

	@GET("sws/subscription/vod/pvr-remove-program.json")
	Call<Void> removePvrProgram(@Query("pvrProgramId") int pvrProgramId);

	@GET("sws/subscription/settings/parental-pin-hash.json")
	Call<ParentalPinHashResponse> getParentalPinHash();

	@GET("sws/subscription/settings/parental-pin-change.json")
	Call<Void> changeParentalPin(@Query("pin") String newPin, @Query("oldPin") String currentPin);

	@GET("sws/subscription/settings/set-parental-pin-control.json")
	Call<Void> setParentalPinControl(@Query("parentalListingAudience") String parentalListingAudience,
	                                 @Query("parentalPlaybackAudience") String parentalPlaybackAudience);

	@GET("sws/subscription/settings/verify-purchase-pin.json")
	Call<Void> verifyPurchasePin(@Query("pin") String pin);

	@GET("sws/subscription/settings/purchase-pin-change.json")
	Call<Void> changePurchasePin(@Query("pin") String newPin, @Query("oldPin") String currentPin);

	/**
	 * Shared instance of the helper class; its methods are static, so they can be reached through
	 * this field or the class itself.
	 */
	NanguApiDefaults DEFAULTS = new NanguApiDefaults();

	/** Default-argument helpers; bits of {@code mask} mark arguments that take their default value. */
	final class NanguApiDefaults {

		/**
		 * Bit i of mask stands for the i-th argument after receiver: 1 firstEntityOffset, 2
		 * entityCount, 4 language, 8 audience. A set bit swaps in the default. For example, mask 6
		 * with entityCount 20 and language en sends count 1 and language ces. A non-null marker is
		 * rejected with UnsupportedOperationException.
		 */
		public static Call<WatchPosition> getWatchPosition(NanguApi receiver, int firstEntityOffset, int entityCount, String language, String audience, String contentDataType, String tariff, String programId, int mask, Object marker) {
			if (marker != null)
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getWatchPosition");
			return receiver.getWatchPosition((mask & 1) != 0 ? 0 : firstEntityOffset, (mask & 2) != 0 ? 1 : entityCount, (mask & 4) != 0 ? "ces" : language, (mask & 8) != 0 ? "OVER_18" : audience, contentDataType, tariff, programId);
		}

		public static Call<MoviesResponse> getPurchasedMovies(NanguApi receiver, String headerCachePurge, int firstEntityOffset, int entityCount, String audience, String language, String clientCache, int mask, Object marker) {
			if (marker != null)
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPurchasedMovies");
			// Bits 1 to 8 cover headerCachePurge through audience, which have no default and are
			// passed through. Only bit 16 (language becomes ces) and bit 32 (clientCache becomes
			// true) change anything.
			return receiver.getPurchasedMovies(headerCachePurge, firstEntityOffset, entityCount, audience, (mask & 16) != 0 ? "ces" : language, (mask & 32) != 0 ? "true" : clientCache);
		}

		public static Call<PvrProgram> getPvrProgram(NanguApi receiver, int pvrProgramId, String language, int mask, Object marker) {
			if (marker != null)
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPvrProgram");
			// Bit 1 is pvrProgramId, so bit 2 marks language.
			return receiver.getPvrProgram(pvrProgramId, (mask & 2) != 0 ? "ces" : language);
		}

		public static Call<GetRecordingsResponse> getRecordings(NanguApi receiver, String headerCachePurge, int firstEntityOffset, int entityCount, String language, boolean clientCache, Map<String, String> queryParams, int mask, Object marker) {
			if (marker != null)
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRecordings");
			// clientCache uses OR rather than a conditional: with bit 16 set the value is true
			// whatever was passed, otherwise the argument stands. Bit 32 replaces queryParams with
			// an empty map.
			return receiver.getRecordings(headerCachePurge, firstEntityOffset, entityCount, (mask & 8) != 0 ? "ces" : language, (mask & 16) != 0 || clientCache, (mask & 32) != 0 ? MapsKt.<String, String>emptyMap() : queryParams);
		}
	}
}
