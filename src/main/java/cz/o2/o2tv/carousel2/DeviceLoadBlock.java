/*
 * Needs the sdata value and the identifier flag before it can request devices. Both come from
 * UserSessionStore when sdata is stored; otherwise a blocking profile request supplies them and
 * writes them back to the store. A second blocking request fetches the devices for that sdata,
 * marks the current one, reorders the list by session and posts it. Every failure path posts an
 * error resource and ends the task.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.models.unity.Device;
import cz.o2.o2tv.core.models.unity.UserProfile;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.responses.GetDevicesResponse;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import retrofit2.Response;
import org.jetbrains.anko.AnkoAsyncContext;

/** Background task that loads the user's devices, fetching the profile first when no sdata is stored. */
final class DeviceLoadBlock extends Lambda implements Function1 {
    /**
     * Target of every post from the task; postValue is used because the block runs off the main
     * thread.
     */
    final MutableLiveData $liveData;

    DeviceLoadBlock(MutableLiveData mutableLiveData) {
        super(1);
        this.$liveData = mutableLiveData;
    }

    @Override
    public Object invoke(Object o) {
        invoke((AnkoAsyncContext) o);
        return Unit.INSTANCE;
    }

    /**
     * Both requests use execute, so the worker thread blocks until a response arrives or an
     * IOException is thrown.
     */
    public final void invoke(AnkoAsyncContext<DeviceManagementLoader> $receiver) {
        List<Device> list;
        String deviceId;
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        UserSessionStore userSessionStore = UserSessionStore.INSTANCE;
        String sdata = userSessionStore.getSdata();
        boolean isO2Identifier = false;
        // A stored sdata skips the profile request entirely and reuses the stored identifier flag.
        if (sdata != null) {
            sdata = userSessionStore.getSdata();
            isO2Identifier = userSessionStore.isO2Identifier();
        } else {
            try {
                Response<UserProfile> execute = ApiClient.INSTANCE.getUnityApi().getUserProfile().execute();
                Intrinsics.checkExpressionValueIsNotNull(execute, "response");
                if (execute.isSuccessful()) {
                    UserProfile profile = execute.body();
                    // A successful response with an empty body leaves sdata null and the flag
                    // false; those values are still written to the store and used for the device
                    // request.
                    if (profile != null) {
                        sdata = profile.getSdata();
                    } else {
                        sdata = null;
                    }
                    UserProfile profile2 = execute.body();
                    UserProfile.Subscription subscription = profile2 != null ? profile2.getSubscription() : null;
                    if (subscription != null) {
                        isO2Identifier = subscription.isO2Identifier();
                    }
                    userSessionStore.setSdata(sdata);
                    userSessionStore.setO2Identifier(isO2Identifier);
                } else {
                    // A non-success status posts the default error resource and returns before the
                    // device request.
                    this.$liveData.postValue(Resource.Companion.errorDefault(Resource.Companion, -1, null, 2, null));
                    return;
                }
            } catch (IOException e) {
                // A network failure during the profile request posts an error with the exception
                // message and ends the task.
                this.$liveData.postValue(Resource.Companion.error(-1, e.getMessage()));
                return;
            }
        }
        try {
            Response<GetDevicesResponse> execute2 = ApiClient.INSTANCE.getUnityApi().getDevices(sdata).execute();
            Intrinsics.checkExpressionValueIsNotNull(execute2, "devicesResponse");
            if (execute2.isSuccessful()) {
                SubscribedConfiguration subscribedConfiguration = userSessionStore.getSubscribedConfiguration();
                // Without a subscribed configuration or device id, the empty string is compared,
                // so only a device whose id is the empty string could be marked current.
                if (subscribedConfiguration == null || (deviceId = subscribedConfiguration.getDeviceId()) == null) {
                    deviceId = "";
                }
                MutableLiveData mutableLiveData = this.$liveData;
                Resource.Companion companion = Resource.Companion;
                GetDevicesResponse devicesBody = execute2.body();
                if (devicesBody == null || (list = (List) devicesBody.getResult()) == null) {
                    list = null;
                } else {
                    // The flag is set on every device, which clears any earlier true value, before
                    // sorting.
                    for (Device device : list) {
                        device.setCurrentDevice(Intrinsics.areEqual(device.getId(), deviceId));
                    }
                    // Devices with an active session first
                    list = CollectionsKt.sortedWith(list, DeviceSessionComparator.sessionComparator);
                }
                GetDevicesResponse devicesBody2 = execute2.body();
                // The session limit is null when the body is missing.
                mutableLiveData.postValue(companion.success(new DeviceManagementLoader.DeviceManagementData(list, isO2Identifier, devicesBody2 != null ? devicesBody2.getSessionLimit() : null)));
            } else {
                this.$liveData.postValue(Resource.Companion.errorDefault(Resource.Companion, -1, null, 2, null));
            }
        } catch (IOException e) {
            this.$liveData.postValue(Resource.Companion.error(-1, e.getMessage()));
        }
    }
}
