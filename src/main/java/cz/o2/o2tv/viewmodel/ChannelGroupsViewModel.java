/*
 * Exposes the user's user-defined channel group names as LiveData, and removes a group by name,
 * reporting the outcome as one-shot messages. Group data comes from a separate controller
 * ViewModel whose channel item LiveData is mapped through ChannelGroupMapper. Removal fetches all
 * stored groups with GetUserChannelNumbersListsRequest and deletes one entry. It then hands the
 * remaining map to the controller to save and posts a success or failure message.
 */
package cz.o2.o2tv.viewmodel;

import kotlin.jvm.internal.TypeIntrinsics;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.core.models.SimpleIdItem;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.requests.GetUserChannelNumbersListsRequest;
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Helper ViewModel for getting the current user's channel groups
 */
public final class ChannelGroupsViewModel extends BaseViewModel {

    @NonNull
    private final cz.o2.o2tv.app.viewmodel.ChannelGroupsViewModel controller;
    @NonNull
    private final LiveData<List<SimpleIdItem>> channelGroups;
    @NonNull
    private final SingleLiveEvent<String> messages = new SingleLiveEvent<>();

    public ChannelGroupsViewModel(@NonNull Application application) {
        super(application);
        // The controller is created here and owned by this ViewModel; channelGroups is built from
        // it, so it must be assigned first.
        controller = new cz.o2.o2tv.app.viewmodel.ChannelGroupsViewModel(application);
        channelGroups = Transformations.map(controller.getUserChannelItems(), ChannelGroupMapper.INSTANCE);
    }

    public static final cz.o2.o2tv.app.viewmodel.ChannelGroupsViewModel getController(ChannelGroupsViewModel viewModel) {
        return viewModel.controller;
    }

    @NonNull
    public final LiveData<List<SimpleIdItem>> getChannelGroups() {
        return channelGroups;
    }

    @NonNull
    public final SingleLiveEvent<String> getMessages() {
        return messages;
    }

    public final void removeChannelGroup(@NonNull String removingChannelGroupName) {
        new GetUserChannelNumbersListsRequest().executeAsync(new RequestCallback<UserChannelNumbersListsResponse>() {
            @Override
            public void onSuccess(@Nullable UserChannelNumbersListsResponse result) {
                Map<String, Map<String, Integer>> allGroups = (result != null ? result.getListUserChannelNumbers() : null);
                // A map that is null or not mutable is replaced by an empty LinkedHashMap, so the
                // save below then receives an empty map.
                if (!TypeIntrinsics.isMutableMap(allGroups)) {
                    allGroups = null;
                }
                if (allGroups == null) {
                    allGroups = new LinkedHashMap<>();
                }
                // Group keys carry a user:: prefix, so removing the name Sport deletes the key
                // user::Sport. If no such key exists, the map is unchanged and is still saved.
                allGroups.remove("user::" + removingChannelGroupName);
                controller.saveChannelGroups(allGroups, /* callback = */ new Function1<Boolean, Unit>() {
                    public void handleResult(boolean removed) {
                        // When L.getString returns null for the chosen key, nothing is posted.
                        // postValue lets this callback post from any thread.
                        String message = L.getString(removed ? "program.user.channel.groups.remove.success" : "program.user.channel.groups.remove.failed");
                        if (message != null) {
                            messages.postValue(message);
                        }
                    }

                    @Override
                    public Unit invoke(Boolean obj) {
                        handleResult(obj.booleanValue());
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                String message = L.getString("program.user.channel.groups.remove.failed");
                if (message != null) {
                    messages.postValue(message);
                }
            }
        });
    }
}
