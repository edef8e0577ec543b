/*
 * Holds the user's SubscribedConfiguration as LiveData, seeded from UserSessionStore, and runs the
 * settings requests: PIN changes, removing and renaming paired devices, loading the profile and
 * credit cards, and VAS orders. Each mutating request reports success through a boolean callback.
 * On success, the matching UserSessionStore update returns a new configuration, which is pushed
 * into the LiveData. Credit card and profile loading write only to UserSessionStore.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.models.unity.OrderCode;
import cz.o2.o2tv.core.models.unity.UserProfile;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.requests.ChangeParentalPinRequest;
import cz.o2.o2tv.core.rest.nangu.requests.ChangePurchasePinRequest;
import cz.o2.o2tv.core.rest.nangu.requests.GetCreditCards;
import cz.o2.o2tv.core.rest.nangu.requests.GetUserProfile;
import cz.o2.o2tv.core.rest.nangu.requests.RemovePairedDeviceRequest;
import cz.o2.o2tv.core.rest.nangu.requests.SavePairedDeviceNameRequest;
import cz.o2.o2tv.core.rest.unity.responses.VasOrderRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SettingsViewModel {
    private final MutableLiveData<SubscribedConfiguration> subscribedConfiguration;

    public SettingsViewModel() {
        MutableLiveData<SubscribedConfiguration> mutableLiveData = new MutableLiveData<>();
        // postValue delivers later on the main thread, so getValue straight after construction can
        // still return null.
        mutableLiveData.postValue(UserSessionStore.INSTANCE.getSubscribedConfiguration());
        this.subscribedConfiguration = mutableLiveData;
    }

    /**
     * The result changes only the card count in UserSessionStore, through CreditCardsCallback, and
     * not the LiveData.
     */
    private final void loadCreditCards() {
        new GetCreditCards().executeAsync(new CreditCardsCallback());
    }

    public final void changeParentalPin(final String newPin, String oldPin, final Function1<? super Boolean, Unit> callback) {
        new ChangeParentalPinRequest(newPin, oldPin).executeAsync(new RequestCallback<Void>() {
            @Override
            public void onError(ApiException apiException) {
                callback.invoke(Boolean.valueOf(false));
            }

            @Override
            public void onSuccess(Void result) {
                // The caller is told of success before the store is updated, so reading
                // subscribedConfiguration inside the callback still gives the previous
                // configuration.
                callback.invoke(Boolean.valueOf(true));
                UserSessionStore.INSTANCE.setParentalPin(newPin, new Function1<SubscribedConfiguration, Unit>() {
                    @Override
                    public Unit invoke(SubscribedConfiguration it) {
                        // setValue must be called on the main thread, so the store has to invoke
                        // this lambda there.
                        SettingsViewModel.this.getSubscribedConfiguration().setValue(it);
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    public final void changePurchasePin(final String newPin, String oldPin, final Function1<? super Boolean, Unit> callback) {
        new ChangePurchasePinRequest(newPin, oldPin).executeAsync(new RequestCallback<Void>() {
            @Override
            public void onError(ApiException apiException) {
                callback.invoke(Boolean.valueOf(false));
            }

            @Override
            public void onSuccess(Void result) {
                callback.invoke(Boolean.valueOf(true));
                UserSessionStore.INSTANCE.setPurchasePin(newPin, new Function1<SubscribedConfiguration, Unit>() {
                    @Override
                    public Unit invoke(SubscribedConfiguration it) {
                        SettingsViewModel.this.getSubscribedConfiguration().setValue(it);
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    /**
     * With usable sdata already in the session, this goes straight to credit cards. Otherwise it
     * first fetches the profile, stores its sdata and the O2 identifier flag, and loads cards only
     * if the new sdata is usable.
     */
    public final void loadProfile() {
        String sdata = UserSessionStore.INSTANCE.getSdata();
        boolean sdataMissing = false;
        // Null, empty or whitespace-only sdata, such as " ", all count as missing and trigger the
        // profile fetch.
        if (sdata == null || StringsKt.isBlank(sdata)) {
            sdataMissing = true;
        }
        if (!sdataMissing) {
            loadCreditCards();
        } else {
            new GetUserProfile().executeAsync(new RequestCallback<UserProfile>() {
                @Override
                public void onError(ApiException apiException) {
                    // A failed profile fetch only zeroes the card count; the stored sdata is left
                    // as it was.
                    UserSessionStore.INSTANCE.setCreditCardsNumber(0);
                }

                @Override
                public void onSuccess(UserProfile profile) {
                    UserSessionStore store = UserSessionStore.INSTANCE;
                    store.setSdata(profile != null ? profile.getSdata() : null);
                    UserProfile.Subscription subscription = profile != null ? profile.getSubscription() : null;
                    // A null profile or a null subscription stores false.
                    store.setO2Identifier(subscription != null && subscription.isO2Identifier());
                    String newSdata = store.getSdata();
                    if (newSdata != null && !StringsKt.isBlank(newSdata)) {
                        loadCreditCards();
                    } else {
                        // Without usable sdata no card request is made, and the count is set to 0.
                        store.setCreditCardsNumber(0);
                    }
                }
            });
        }
    }

    public final MutableLiveData<SubscribedConfiguration> getSubscribedConfiguration() {
        return this.subscribedConfiguration;
    }

    /**
     * Uses postValue, so this can be called from any thread.
     */
    public final void refreshSubscribedConfiguration() {
        this.subscribedConfiguration.postValue(UserSessionStore.INSTANCE.getSubscribedConfiguration());
    }

    public final void removePairedDevice(final String deviceId, final Function1<? super Boolean, Unit> callback) {
        new RemovePairedDeviceRequest(deviceId).executeAsync(new RequestCallback<Void>() {
            @Override
            public void onError(ApiException apiException) {
                callback.invoke(Boolean.valueOf(false));
            }

            @Override
            public void onSuccess(Void result) {
                callback.invoke(Boolean.valueOf(true));
                UserSessionStore.INSTANCE.removePairedDevice(deviceId, new Function1<SubscribedConfiguration, Unit>() {
                    @Override
                    public Unit invoke(SubscribedConfiguration it) {
                        SettingsViewModel.this.getSubscribedConfiguration().setValue(it);
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    public final void renamePairedDevice(final String deviceId, final String newDeviceName, final Function1<? super Boolean, Unit> callback) {
        // An empty or whitespace-only name is rejected locally with false, and no request is sent.
        if (StringsKt.isBlank(newDeviceName)) {
            callback.invoke(Boolean.valueOf(false));
        } else {
            new SavePairedDeviceNameRequest(deviceId, newDeviceName).executeAsync(new RequestCallback<Void>() {
                @Override
                public void onError(ApiException apiException) {
                    callback.invoke(Boolean.valueOf(false));
                }

                @Override
                public void onSuccess(Void result) {
                    callback.invoke(Boolean.valueOf(true));
                    UserSessionStore.INSTANCE.renamePairedDevice(deviceId, newDeviceName, new Function1<SubscribedConfiguration, Unit>() {
                        @Override
                        public Unit invoke(SubscribedConfiguration it) {
                            SettingsViewModel.this.getSubscribedConfiguration().setValue(it);
                            return Unit.INSTANCE;
                        }
                    });
                }
            });
        }
    }

    public final void submitVasOrder(Function1<? super OrderCode, Unit> submitVasOrder) {
        // VasOrderCallback turns the response or error into a single OrderCode for submitVasOrder.
        new VasOrderRequest().executeAsync(new VasOrderCallback(submitVasOrder));
    }
}
