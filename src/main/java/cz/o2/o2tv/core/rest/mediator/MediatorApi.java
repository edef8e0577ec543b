/*
 * Declares Retrofit calls to the mediator server: a form-encoded login and service choice, GET
 * queries for OTT channels and payment selection, and a payment fetch whose address the caller
 * supplies. Each method only builds a Call, and nothing is sent until the caller executes or
 * enqueues it.
 */
package cz.o2.o2tv.core.rest.mediator;

import cz.o2.o2tv.core.models.mediator.UserServicesContainer;
import cz.o2.o2tv.core.rest.mediator.responses.GetPaymentSelectionResponse;
import cz.o2.o2tv.core.rest.mediator.responses.OttChannelsResponse;
import cz.o2.o2tv.core.rest.mediator.responses.PaymentResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Rest api for communication with Nangu mediator server.
 */
public interface MediatorApi {

	/**
	 * Retrofit expands offerFilter into one repeated filter query parameter per list element.
	 */
	@GET("ottmediator-war/GetOttChannels/nangu")
	Call<OttChannelsResponse> getOttChannels(@Query("lang") String lang, @Query("deviceType") String deviceType, @Query("timestamp") long timestamp, @Query("authToken") String authToken, @Query("filter") List<String> offerFilter, @Query("subscriptionCode") String subscriptionCode);

	/**
	 * Username and password go in a form-encoded POST body, not in the URL.
	 */
	@FormUrlEncoded
	@POST("ottmediator-war/login")
	Call<UserServicesContainer> login(@Field("username") String username, @Field("password") String password);

	@GET("ottmediator-war/PaymentSelection/nangu")
	Call<GetPaymentSelectionResponse> getPaymentSelection(@Query("language") String language, @Query("currency") String currency, @Query("timestamp") long timestamp, @Query("authToken") String authToken, @Query("contentId") String contentId, @Query("subscription") String subscription);

	@FormUrlEncoded
	@POST("ottmediator-war/loginChoiceService")
	Call<Void> loginChoice(@Field("service_id") String service_id, @Field("remote_access_token") String remote_access_token);

	@GET
	Call<PaymentResponse> getPayment(@Url String url, @Query("language") String language, @Query("timestamp") long timestamp, @Query("service") String service, @Query("authToken") String authToken, @Query("subscription") String subscription, @QueryMap Map<String, String> payload);
}
