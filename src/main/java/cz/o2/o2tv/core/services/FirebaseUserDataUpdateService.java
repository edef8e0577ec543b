/*
 * Uploads a snapshot of the user's account, subscription, channel rights, settings and app-rating
 * state to a Firestore document keyed by the Firebase installation id. The companion enqueues the
 * work with a fixed job id. onHandleWork uploads for the current Firebase user. If there is none,
 * it first signs in anonymously and continues from the completion callback through
 * forwardUserUpdate into the private uploadUserData. Nothing is written when the user's uid is
 * blank or the installation id is null.
 */
package cz.o2.o2tv.core.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import cz.o2.o2tv.common.SettingKeys;
import cz.o2.o2tv.extensions.FirebaseUserDataKt;
import cz.o2.o2tv.core.models.FirebaseUserData;
import cz.o2.o2tv.core.models.Settings;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.BillingParams;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.config.AppPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.List;

public final class FirebaseUserDataUpdateService extends JobIntentService {
	/**
	 * Single shared descriptor that the static enqueue delegates to.
	 */
	public static final FirebaseUserDataUpdateServiceCompanion companion= new FirebaseUserDataUpdateServiceCompanion(null);

	public static void enqueue(Context context) {
		companion.enqueue(context);
	}

	/**
	 * Static bridge that the anonymous completion listener in onHandleWork uses to reach the
	 * private upload method.
	 */
	public static final void forwardUserUpdate(FirebaseUserDataUpdateService service, FirebaseUser user) {
		service.uploadUserData(user);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		FirebaseAuth auth = FirebaseAuth.getInstance();
		FirebaseUser currentUser = auth.getCurrentUser();
		if (currentUser != null) {
			uploadUserData(currentUser);
		} else {
			// Sign-in is asynchronous, so the upload happens later in the listener, not during
			// this call.
			auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
				@Override
				public final void onComplete(Task<AuthResult> it) {
					// A failed sign-in, or a success that still leaves no current user, is only
					// logged; this job makes no retry.
					if (!it.isSuccessful() || auth.getCurrentUser() == null) {
						Log.e("UserDataUpdateService", "Unable to upload user data. User has not been logged");
						return;
					}
					FirebaseUserDataUpdateService service = FirebaseUserDataUpdateService.this;
					// The user is read back from FirebaseAuth after sign-in rather than taken from
					// the AuthResult.
					FirebaseUser signedInUser = auth.getCurrentUser();
					FirebaseUserDataUpdateService.forwardUserUpdate(service, signedInUser);
				}
			});
		}
	}

	private final void uploadUserData(FirebaseUser user) {
		FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
		String id = instance.getId();
		String uid = user.getUid();
		// A blank uid or a null installation id skips the upload entirely; nothing is logged in
		// that case.
		if (!StringsKt.isBlank(uid) && id != null) {
			UserSessionStore store = UserSessionStore.INSTANCE;
			SubscribedConfiguration config = store.getSubscribedConfiguration();
			// One document per installation id, so each run overwrites the same document; set()
			// replaces its whole content and its returned Task is not observed.
			DocumentReference documentReference = FirebaseFirestore.getInstance().document("user_data/" + id);
			FirebaseUserData.Builder builder = new FirebaseUserData.Builder();
			// With no subscribed configuration, customer id, email, username, subscription, tariff
			// and offers are all sent as null.
			FirebaseUserDataKt.setCustomerId(builder, config != null ? Integer.valueOf(config.getIdentityId()) : null);
			FirebaseUserDataKt.setCustomerEmail(builder, config != null ? config.getUsername() : null);
			FirebaseUserDataKt.setFcmToken(builder, AppPreferences.FcmToken.INSTANCE.getFcmToken());
			FirebaseUserDataKt.setLogged(builder, store.isLoggedIn());
			Collection<?> liveChannels = store.getLiveChannels();
			// A null or empty channel collection gives false; for example, three live channels
			// give true. The PVR flags below follow the same rule.
			FirebaseUserDataKt.setLiveEnabled(builder, liveChannels != null ? !liveChannels.isEmpty() : false);
			FirebaseUserDataKt.setUsername(builder, config != null ? config.getUsername() : null);
			Collection<?> pvrPlayingChannels = store.getPvrPlayingChannels();
			FirebaseUserDataKt.setPvrPlayingEnabled(builder, pvrPlayingChannels != null ? !pvrPlayingChannels.isEmpty() : false);
			Collection<?> pvrRecordingChannels = store.getPvrRecordingChannels();
			FirebaseUserDataKt.setPvrRecordingEnabled(builder, pvrRecordingChannels != null ? !pvrRecordingChannels.isEmpty() : false);
			FirebaseUserDataKt.setSubscription(builder, config != null ? config.getSubscription() : null);
			BillingParams billingParams;
			FirebaseUserDataKt.setBillingParamsTariff(builder, (config == null || (billingParams = config.getBillingParams()) == null) ? null : billingParams.getTariff());
			BillingParams billingParamsForOffers = config != null ? config.getBillingParams() : null;
			List<String> offers;
			// The offers list is stored as its toString text, for example "[A, B]" for a
			// two-element list, not as a Firestore array.
			FirebaseUserDataKt.setBillingParamsOffers(builder, (billingParamsForOffers == null || (offers = billingParamsForOffers.getOffers()) == null) ? null : offers.toString());
			// Picture-in-picture counts as enabled when the setting was never stored.
			FirebaseUserDataKt.setPipModeEnabled(builder, Settings.INSTANCE.getBoolean(SettingKeys.PIP_MODE_ENABLED, true));
			FirebaseUserDataKt.setLastRatedVersion(builder, store.getLastRatedVersion());
			FirebaseUserDataKt.setCurrentMajorRated(builder, store.getCurrentMajorRated());
			FirebaseUserDataKt.setLastLaunchedAppversion(builder, store.getLastLaunchedAppVersion());
			FirebaseUserDataKt.setAppratingDelayReset(builder, store.getAppRatingDelayReset());
			FirebaseUserDataKt.setFeedback(builder, store.getFeedback());
			documentReference.set(builder.build());
		}
	}

	public static final class FirebaseUserDataUpdateServiceCompanion {
		private FirebaseUserDataUpdateServiceCompanion() {
		}

		public final void enqueue(Context context) {
			// JobIntentService expects every enqueue for one service class to use the same job id,
			// so this value must stay fixed.
			JobIntentService.enqueueWork(context,
					FirebaseUserDataUpdateService.class,
					2019,
					new Intent(context, FirebaseUserDataUpdateService.class));
		}

		public FirebaseUserDataUpdateServiceCompanion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
