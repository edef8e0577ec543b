/*
 * Builds URL strings. buildLoggedInUrl adds query parameters describing the current session from
 * UserSessionStore, and joinUrl joins a base and an endpoint, adding a slash when neither side has
 * one and dropping one when both do.
 */
package cz.o2.o2tv.config;

import android.net.Uri;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.BillingParams;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlBuilder {

    public static final UrlBuilder INSTANCE = new UrlBuilder();

	private UrlBuilder() {
	}

    /**
     * Appends suitable query fields to a given URL string based on the current application state
     * (logged-in/logged-out).
     */
    public final String buildLoggedInUrl(String url) {
        String logged;
        Intrinsics.checkParameterIsNotNull(url, "url");
        Uri.Builder builder = Uri.parse(url).buildUpon();
        UserSessionStore session = UserSessionStore.INSTANCE;
        if (session.isLoggedIn()) {
            SubscribedConfiguration configuration = session.getSubscribedConfiguration();
            String userId = null;
            // platform, userType, subscriptionCode and offer are appended only when a subscribed
            // configuration exists; missing nested values are passed to appendQueryParameter as
            // null.
            if (configuration != null) {
                builder.appendQueryParameter("platform", "android");

                BillingParams billingParams = configuration.getBillingParams();
                builder.appendQueryParameter("userType", billingParams != null ? billingParams.getTariff() : null);

                builder.appendQueryParameter("subscriptionCode", configuration.getSubscription());

                BillingParams offerParams = configuration.getBillingParams();
                List<String> offers;
                String offer;
                if (offerParams != null && (offers = offerParams.getOffers()) != null) {
                    // Offers are joined with commas, with no prefix, suffix or limit, so a list of
                    // A and B becomes A,B.
                    offer = CollectionsKt.joinToString(offers, ",", "", "", -1, "...", null);
                } else {
                    offer = null;
                }
                builder.appendQueryParameter("offer", offer);
            }

            configuration = session.getSubscribedConfiguration();
            String username;
            // userId prefers the username and falls back to the email; if neither exists, it is
            // sent as an empty string.
            if (configuration != null && (username = configuration.getUsername()) != null) {
                userId = username;
            } else {
                configuration = session.getSubscribedConfiguration();
                if (configuration != null) {
                    userId = configuration.getEmail();
                }
            }

            builder.appendQueryParameter("userId", userId == null ? "" : userId);

            String token = session.getAccessToken();
            // A missing access token is sent as an empty parameter rather than being omitted.
            builder.appendQueryParameter("token", token != null ? token : "");
            logged = "true";
        } else {
            // Logged-out requests carry only a fixed userType, followed by logged set to false.
            builder.appendQueryParameter("userType", "ottNoO2Customer");
            logged = "false";
        }

        // logged is appended last in both branches, as the string true or false.
        return builder.appendQueryParameter("logged", logged).build().toString();
    }

	/**
	 * Concatenates a given base URI and an endpoint into a well-formed URL string.
	 */
    public final String joinUrl(String baseUri, String endpoint) {
        Intrinsics.checkParameterIsNotNull(baseUri, "baseUri");
        Intrinsics.checkParameterIsNotNull(endpoint, "endpoint");
        // For example, api with /items and api/ with items both give api/items.
        if (!baseUri.endsWith("/")) {
            baseUri = baseUri + "/";
        }

        if (endpoint.startsWith("/")) {
            return baseUri + endpoint.substring(1);
        } else {
            return baseUri + endpoint;
        }
    }
}
