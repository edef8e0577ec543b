/*
 * Lets callers fill a FirebaseUserData.Builder one field at a time, covering app-rating state,
 * billing parameters, customer identity, push token, feedback, version tracking, feature flags and
 * subscription. The functions share no state and can be called in any order. Calling the same one
 * twice hands both values to the builder in turn, and what it keeps is decided by its own setter.
 */
package cz.o2.o2tv.extensions;

import cz.o2.o2tv.core.models.FirebaseUserData;

import kotlin.jvm.internal.Intrinsics;
/**
 * Each function passes its argument unchanged to the FirebaseUserData.Builder setter of the same
 * name and returns nothing, so the builder is changed in place. Only the receiver is passed to
 * Intrinsics.checkParameterIsNotNull. The value itself is not checked here, so String and Integer arguments can carry null
 * through to the builder.
 */
public final class FirebaseUserDataKt {
    /**
     * The rating delay-reset value travels as a String; nothing here parses or checks it.
     */
    public static final void setAppratingDelayReset(FirebaseUserData.Builder $this$appratingDelayReset, String apprating_delay_reset) {
        Intrinsics.checkParameterIsNotNull($this$appratingDelayReset, "$this$appratingDelayReset");
        $this$appratingDelayReset.setAppratingDelayReset(apprating_delay_reset);
    }

    /**
     * Offers and tariff are separate fields, and each call changes only its own.
     */
    public static final void setBillingParamsOffers(FirebaseUserData.Builder $this$billingParamsOffers, String billing_params_offers) {
        Intrinsics.checkParameterIsNotNull($this$billingParamsOffers, "$this$billingParamsOffers");
        $this$billingParamsOffers.setBillingParamsOffers(billing_params_offers);
    }

    public static final void setBillingParamsTariff(FirebaseUserData.Builder $this$billingParamsTariff, String billing_params_tariff) {
        Intrinsics.checkParameterIsNotNull($this$billingParamsTariff, "$this$billingParamsTariff");
        $this$billingParamsTariff.setBillingParamsTariff(billing_params_tariff);
    }

    public static final void setCurrentMajorRated(FirebaseUserData.Builder $this$currentMajorRated, String current_major_rated) {
        Intrinsics.checkParameterIsNotNull($this$currentMajorRated, "$this$currentMajorRated");
        $this$currentMajorRated.setCurrentMajorRated(current_major_rated);
    }

    /**
     * The email is forwarded with no format check, and an empty string passes as well.
     */
    public static final void setCustomerEmail(FirebaseUserData.Builder $this$customerEmail, String customer_email) {
        Intrinsics.checkParameterIsNotNull($this$customerEmail, "$this$customerEmail");
        $this$customerEmail.setCustomerEmail(customer_email);
    }

    /**
     * Takes a boxed Integer, so a null customer id reaches the builder, while the boolean flags
     * further down cannot carry null.
     */
    public static final void setCustomerId(FirebaseUserData.Builder $this$customerId, Integer customer_id) {
        Intrinsics.checkParameterIsNotNull($this$customerId, "$this$customerId");
        $this$customerId.setCustomerId(customer_id);
    }

    /**
     * The push token goes to the builder exactly as received.
     */
    public static final void setFcmToken(FirebaseUserData.Builder $this$fcmToken, String fcm_token) {
        Intrinsics.checkParameterIsNotNull($this$fcmToken, "$this$fcmToken");
        $this$fcmToken.setFcmToken(fcm_token);
    }

    public static final void setFeedback(FirebaseUserData.Builder $this$feedback, String feedback) {
        Intrinsics.checkParameterIsNotNull($this$feedback, "$this$feedback");
        $this$feedback.setFeedback(feedback);
    }

    /**
     * The last launched version and the last rated version are set by two separate calls and do
     * not affect each other here.
     */
    public static final void setLastLaunchedAppversion(FirebaseUserData.Builder $this$lastLaunchedAppversion, String last_launched_appversion) {
        Intrinsics.checkParameterIsNotNull($this$lastLaunchedAppversion, "$this$lastLaunchedAppversion");
        $this$lastLaunchedAppversion.setLastLaunchedAppversion(last_launched_appversion);
    }

    public static final void setLastRatedVersion(FirebaseUserData.Builder $this$lastRatedVersion, String last_rated_version) {
        Intrinsics.checkParameterIsNotNull($this$lastRatedVersion, "$this$lastRatedVersion");
        $this$lastRatedVersion.setLastRatedVersion(last_rated_version);
    }

    /**
     * The receiver parameter is named $this$isLiveEnabled, so a null builder produces an error
     * naming that parameter, not the function. The same holds for the other four boolean setters.
     */
    public static final void setLiveEnabled(FirebaseUserData.Builder $this$isLiveEnabled, boolean isLiveEnabled) {
        Intrinsics.checkParameterIsNotNull($this$isLiveEnabled, "$this$isLiveEnabled");
        $this$isLiveEnabled.setLiveEnabled(isLiveEnabled);
    }

    public static final void setLogged(FirebaseUserData.Builder $this$isLogged, boolean isLogged) {
        Intrinsics.checkParameterIsNotNull($this$isLogged, "$this$isLogged");
        $this$isLogged.setLogged(isLogged);
    }

    /**
     * Takes a primitive boolean like setLiveEnabled, setLogged and the two PVR setters.
     */
    public static final void setPipModeEnabled(FirebaseUserData.Builder $this$isPipModeEnabled, boolean isPipModeEnabled) {
        Intrinsics.checkParameterIsNotNull($this$isPipModeEnabled, "$this$isPipModeEnabled");
        $this$isPipModeEnabled.setPipModeEnabled(isPipModeEnabled);
    }

    public static final void setPvrPlayingEnabled(FirebaseUserData.Builder $this$isPvrPlayingEnabled, boolean isPvrPlayingEnabled) {
        Intrinsics.checkParameterIsNotNull($this$isPvrPlayingEnabled, "$this$isPvrPlayingEnabled");
        $this$isPvrPlayingEnabled.setPvrPlayingEnabled(isPvrPlayingEnabled);
    }

    public static final void setPvrRecordingEnabled(FirebaseUserData.Builder $this$isPvrRecordingEnabled, boolean isPvrRecordingEnabled) {
        Intrinsics.checkParameterIsNotNull($this$isPvrRecordingEnabled, "$this$isPvrRecordingEnabled");
        $this$isPvrRecordingEnabled.setPvrRecordingEnabled(isPvrRecordingEnabled);
    }

    /**
     * The subscription value is passed as a String with no check.
     */
    public static final void setSubscription(FirebaseUserData.Builder $this$subscription, String subscription) {
        Intrinsics.checkParameterIsNotNull($this$subscription, "$this$subscription");
        $this$subscription.setSubscription(subscription);
    }

    /**
     * The username is forwarded unchanged, and an empty string passes as well.
     */
    public static final void setUsername(FirebaseUserData.Builder $this$username, String username) {
        Intrinsics.checkParameterIsNotNull($this$username, "$this$username");
        $this$username.setUsername(username);
    }
}
