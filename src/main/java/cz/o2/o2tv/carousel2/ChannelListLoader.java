/*
 * Loads the channels that have live data and posts them, wrapped in Resource, to the LiveData that
 * LiveDataLoader hands to load. load first posts an empty resource, then requests the live channel
 * list; a failed request posts an unknown error carrying the exception message. With a search
 * query set, a second remote search runs, and the live entries are filtered and ordered by its
 * results. Without a query, a background task filters and orders them by the user's last selected
 * channel group, built from UserChannelRepository and the channel database. The search path needs
 * only the query constructor, while the group path needs the two-repository constructor.
 */
package cz.o2.o2tv.carousel2;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.repository.LiveDataLoader;
import cz.o2.o2tv.app.viewmodel.ProgramController;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.ChannelsGroup;
import cz.o2.o2tv.core.models.nangu.UserChannelItem;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.ChannelWithLive;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.requests.GetChannelsWithLiveRequest;
import cz.o2.o2tv.core.rest.unity.requests.SearchChannelRequest;
import cz.o2.o2tv.core.rest.unity.responses.ChannelsResponse;
import cz.o2.o2tv.core.rest.unity.responses.ListResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchChannelsResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;

public final class ChannelListLoader extends LiveDataLoader<List<? extends ChannelWithLive>> {
    /**
     * Set only by the two-repository constructor; postUserChannelsWithLive throws a
     * NullPointerException when this or userChannelItemsRepository is null.
     */
    private ChannelDatabaseRepository channelDatabaseRepository;
    /**
     * When non-null, load takes the search path and never reads either repository.
     */
    private String searchQuery;
    private UserChannelRepository userChannelItemsRepository;

    public ChannelListLoader() {
    }

    public ChannelListLoader(String searchQuery) {
        Intrinsics.checkParameterIsNotNull(searchQuery, "searchQuery");
        this.searchQuery = searchQuery;
    }

    /** Posts the live channels of the last selected user channel group, in the group's order. */
    @WorkerThread
    private final void postUserChannelsWithLive(List<ChannelWithLive> list, MutableLiveData<Resource<List<ChannelWithLive>>> mutableLiveData) {
        Resource.Companion companion = Resource.Companion;
        ProgramController.Companion companion2 = ProgramController.Companion;
        UserChannelRepository userChannelRepository = this.userChannelItemsRepository;
        if (userChannelRepository == null) {
            Intrinsics.throwNpe();
        }
        List userChannels = userChannelRepository.getUserChannels();
        ChannelDatabaseRepository channelDatabaseRepository = this.channelDatabaseRepository;
        if (channelDatabaseRepository == null) {
            Intrinsics.throwNpe();
        }
        ChannelsGroup channelsGroup = (ChannelsGroup) CollectionsKt.getOrNull(companion2.buildChannelGroups(userChannels, channelDatabaseRepository.getAllChannels()), UserSessionStore.INSTANCE.getLastSelectedUserChannelGroupPosition());
        Iterable channels = channelsGroup != null ? channelsGroup.getChannels() : null;
        if (channels != null) {
            ArrayList<ChannelWithLive> arrayList = new ArrayList<>();
            // For each channel of the group, the first live entry with the same key is taken, and
            // group channels with no live entry are skipped; for example group [ch3, ch1, ch9] and
            // live [ch1, ch2, ch3] give [ch3, ch1]. A null input list yields an empty list here,
            // not null.
            for (UserChannelItem item : (Iterable<UserChannelItem>) channels) {
                ChannelWithLive channelWithLive = null;
                if (list != null) {
                    Iterator<ChannelWithLive> it = list.iterator();
                    while (it.hasNext()) {
                        ChannelWithLive next = it.next();
                        Channel channel = next.getChannel();
                        if (Intrinsics.areEqual(channel != null ? channel.getChannelKey() : null, item.getChannelKey())) {
                            channelWithLive = next;
                            break;
                        }
                    }
                }
                if (channelWithLive != null) {
                    arrayList.add(channelWithLive);
                }
            }
            list = arrayList;
        }
        // Called from a background thread, so postValue is used rather than setValue.
        mutableLiveData.postValue(companion.success(list));
    }

    private final void searchChannelsRemote(String query, ChannelsResponse channelsResponse, MutableLiveData<Resource<List<ChannelWithLive>>> mutableLiveData) {
        // The search result arrives asynchronously, and both outcomes post to the same LiveData as
        // the live channel request.
        new SearchChannelRequest(query).executeAsync(new RequestCallback<SearchChannelsResponse>() {
            @Override
            public void onError(ApiException apiException) {
                Intrinsics.checkParameterIsNotNull(apiException, "apiException");
                mutableLiveData.postValue(Resource.Companion.unknownError(apiException.getMessage()));
            }

            @Override
            public void onSuccess(SearchChannelsResponse searchChannelsResponse) {
                mutableLiveData.postValue(Resource.Companion.success(matchChannelsWithLive(channelsResponse, searchChannelsResponse)));
            }
        });
    }

    /** Returns the live channels matching the search results, in the order of the search results. */
    private final List<ChannelWithLive> matchChannelsWithLive(ChannelsResponse channelsResponse, SearchChannelsResponse searchChannelsResponse) {
        // Search results with no live entry of the same key are dropped, and a null response on
        // either side gives an empty list. Each search result scans the whole live list, so the
        // cost grows with the product of the two sizes.
        ArrayList arrayList = new ArrayList();
        if (searchChannelsResponse != null) {
            Iterable iterable = (Iterable) searchChannelsResponse.getResult();
            if (iterable != null) {
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    Channel channel = (Channel) it.next();
                    List list = channelsResponse != null ? (List) channelsResponse.getResult() : null;
                    if (list != null) {
                        Object obj = null;
                        Iterator it2 = list.iterator();
                        while (it2.hasNext()) {
                            Object next = it2.next();
                            Channel channel2 = ((ChannelWithLive) next).getChannel();
                            if (Intrinsics.areEqual(channel2 != null ? channel2.getChannelKey() : null, channel.getChannelKey())) {
                                obj = next;
                                break;
                            }
                        }
                        ChannelWithLive channelWithLive = (ChannelWithLive) obj;
                        if (channelWithLive != null) {
                            arrayList.add(channelWithLive);
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    @Override
    protected void load(MutableLiveData mutableLiveData) {
        Intrinsics.checkParameterIsNotNull(mutableLiveData, "liveData");
        // Observers see this empty resource until one of the callbacks below posts a result or an
        // error.
        mutableLiveData.postValue(Resource.Companion.empty());
        fetchChannelsWithLive(new RequestCallback<ChannelsResponse>() {
            @Override
            public void onError(ApiException apiException) {
                Intrinsics.checkParameterIsNotNull(apiException, "apiException");
                mutableLiveData.postValue(Resource.Companion.unknownError(apiException.getMessage()));
            }

            @Override
            public void onSuccess(ChannelsResponse channelsResponse) {
                // The query field is read when the response arrives, not when load starts.
                String query = searchQuery;
                if (query != null) {
                    searchChannelsRemote(query, channelsResponse, mutableLiveData);
                    return;
                }

                // Matching against the user's channel groups reads the database, so it runs in the background.
                final class PostLiveChannelsBlock extends Lambda implements Function1 {
                    PostLiveChannelsBlock() {
                        super(1);
                    }

                    public final void invoke(AnkoAsyncContext $receiver) {
                        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                        ListResponse response = channelsResponse;
                        postUserChannelsWithLive(response != null ? (List) response.getResult() : null, mutableLiveData);
                    }

                    @Override
                    public Object invoke(Object o) {
                        invoke((AnkoAsyncContext) o);
                        return Unit.INSTANCE;
                    }
                }
                // The first function is the doAsync exception handler: any throwable from the
                // background block is posted as an unknown error with its message.
                AsyncKt.doAsync(this, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        mutableLiveData.postValue(Resource.Companion.unknownError(throwable.getMessage()));
                        return Unit.INSTANCE;
                    }
                }, new PostLiveChannelsBlock());
            }
        });
    }

    /**
     * The only constructor that supplies both repositories the non-search path reads.
     */
    public ChannelListLoader(UserChannelRepository userChannelRepository, ChannelDatabaseRepository channelDatabaseRepository) {
        Intrinsics.checkParameterIsNotNull(userChannelRepository, "userChannelItemsRepository");
        Intrinsics.checkParameterIsNotNull(channelDatabaseRepository, "channelDatabaseRepository");
        this.userChannelItemsRepository = userChannelRepository;
        this.channelDatabaseRepository = channelDatabaseRepository;
    }

    /**
     * Public, so the same live channel request can run with any callback; load passes its own.
     */
    public final void fetchChannelsWithLive(RequestCallback<ChannelsResponse> requestCallback) {
        Intrinsics.checkParameterIsNotNull(requestCallback, "callback");
        new GetChannelsWithLiveRequest().executeAsync(requestCallback);
    }
}
