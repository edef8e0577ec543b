/*
 * Sends the user's channel groups to the server and, once the server accepts them, replaces the
 * locally stored user channel items with the same data. The group map is flattened into one list
 * of DbUserChannelItem rows, which are written in a background database transaction. The caller
 * learns the outcome through a boolean callback. Two LiveData streams are also exposed: one for
 * all channels and one for the stored user channel items, each created once in the constructor.
 */
package cz.o2.o2tv.app.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.ChannelDatabaseRepository;
import cz.o2.o2tv.carousel2.UserChannelRepository;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.database.DbUserChannelItem;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.nangu.requests.SaveChannelsGroupsRequest;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;

public final class ChannelGroupsViewModel {
    /**
     * Taken once from the ChannelDatabaseRepository, so getChannels returns this same instance for
     * the life of the view model.
     */
    private final LiveData<List<Channel>> channels;
    private final UserChannelRepository channelGroupsRepository;
    private final AppDatabase database;
    private final LiveData<List<DbUserChannelItem>> userChannelItems;
    private final ChannelDatabaseRepository userChannelRepository;

    public ChannelGroupsViewModel(Application application) {
        // Both repositories get the same AppDatabase, and saveChannelGroups also uses it to run
        // its transaction.
        this.database = AppDatabase.Companion.getInstance(application);
        this.userChannelRepository = ChannelDatabaseRepository.Companion.getInstance(this.database);
        this.channelGroupsRepository = UserChannelRepository.Companion.getInstance(this.database);
        this.userChannelItems = this.channelGroupsRepository.observeUserChannels();
        this.channels = this.userChannelRepository.getChannelsLiveData();
    }

    public final LiveData<List<Channel>> getChannels() {
        return this.channels;
    }

    public final LiveData<List<DbUserChannelItem>> getUserChannelItems() {
        return this.userChannelItems;
    }

    /**
     * Each inner entry becomes one DbUserChannelItem built from its group key, its channel key and
     * its integer value. The callback gets false on an API error, with nothing stored locally, and
     * true only after the local rows have been replaced.
     */
    public final void saveChannelGroups(final Map<String, Map<String, Integer>> userChannelGroupMap, final Function1<? super Boolean, Unit> saveUpdateChannelGroupCallback) {
        new SaveChannelsGroupsRequest(userChannelGroupMap).executeAsync(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // mapCapacity sizes the map so every group fits without rehashing, and
                // LinkedHashMap keeps groups in the order userChannelGroupMap iterates them.
                Map<String, List<DbUserChannelItem>> itemsByGroup = new LinkedHashMap<>(MapsKt.mapCapacity(userChannelGroupMap.size()));
                for (Map.Entry<String, Map<String, Integer>> groupEntry : userChannelGroupMap.entrySet()) {
                    String groupKey = groupEntry.getKey();
                    Map<String, Integer> channelPositions = groupEntry.getValue();
                    List<DbUserChannelItem> groupItems = new ArrayList<>(channelPositions.size());
                    for (Map.Entry<String, Integer> channelEntry : channelPositions.entrySet()) {
                        // A null position value fails here when it is unboxed with intValue.
                        groupItems.add(new DbUserChannelItem(groupKey, channelEntry.getKey(), channelEntry.getValue().intValue()));
                    }
                    itemsByGroup.put(groupKey, groupItems);
                }
                // For example, {"a": {"x": 1, "y": 2}, "b": {"z": 1}} flattens to (a,x,1),
                // (a,y,2), (b,z,1), with groups in itemsByGroup order.
                final List<DbUserChannelItem> items = new ArrayList<>();
                for (Map.Entry<String, List<DbUserChannelItem>> groupEntry : itemsByGroup.entrySet()) {
                    CollectionsKt.addAll(items, groupEntry.getValue());
                }
                // Replace the stored channel groups in the background, then report success on the UI thread
                AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<?>, Unit>() {
                    @Override
                    public Unit invoke(AnkoAsyncContext<?> receiver) {
                        ChannelGroupsViewModel.this.database.runInTransaction(new Runnable() {
                            @Override
                            public final void run() {
                                // Clearing before saving means groups left out of the map are
                                // removed rather than kept beside the new rows.
                                ChannelGroupsViewModel.this.channelGroupsRepository.clearUserChannels();
                                ChannelGroupsViewModel.this.channelGroupsRepository.saveUserChannels(items);
                            }
                        });
                        // This runs only after runInTransaction returns; if the transaction
                        // throws, this step is never reached and the callback is not invoked.
                        AsyncKt.uiThread(receiver, new Function1<Object, Unit>() {
                            @Override
                            public Unit invoke(Object it) {
                                saveUpdateChannelGroupCallback.invoke(Boolean.TRUE);
                                return Unit.INSTANCE;
                            }
                        });
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public void onError(ApiException apiException) {
                saveUpdateChannelGroupCallback.invoke(Boolean.FALSE);
            }
        });
    }
}
