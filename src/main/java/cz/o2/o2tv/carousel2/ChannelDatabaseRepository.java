/*
 * Reads and writes channels through the database's channel DAO, and joins channels with their
 * programs for a time range. Instances come from the static getInstance, which passes the database
 * to a Memoizer companion built with ChannelDatabaseRepositoryConstructor as its factory.
 * getChannelsWithPrograms loads the channels, ordered by the user's channel list when one is
 * given. It then fetches the programs of all those channels in one query, groups them by channel
 * key and attaches each group to its channel.
 */
package cz.o2.o2tv.carousel2;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.repository.BaseRepository;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.database.dao.ChannelDao;
import cz.o2.o2tv.core.database.dao.ProgramDao;
import cz.o2.o2tv.core.models.etn.ChannelWithPrograms;
import cz.o2.o2tv.core.models.nangu.UserChannelItem;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelDatabaseRepository extends BaseRepository {
    public static final Companion Companion = new Companion(null);

    /**
     * The companion builds instances through ChannelDatabaseRepositoryConstructor, which reaches
     * the private constructor via the public marker constructor.
     */
    public static ChannelDatabaseRepository getInstance(AppDatabase database) {
        return Companion.get(database);
    }

    public static final class Companion extends Memoizer<ChannelDatabaseRepository, AppDatabase> {
        private Companion() {
            super(ChannelDatabaseRepositoryConstructor.INSTANCE);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private ChannelDatabaseRepository(AppDatabase appDatabase) {
        super(appDatabase);
    }

    public ChannelDatabaseRepository(AppDatabase appDatabase, DefaultConstructorMarker marker) {
        this(appDatabase);
    }

    /**
     * Rejects a null list with the Kotlin null check before touching the database; how existing
     * rows are treated is left to insertChannels.
     */
    public final void saveChannels(List<Channel> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        getDatabase().channelDao().insertChannels(list);
    }

    /**
     * Blocking DAO query, marked for a background thread; getChannelsWithPrograms falls back to it
     * when no user channel list is given.
     */
    @WorkerThread
    public final List<Channel> getAllChannels() {
        return getDatabase().channelDao().getAllChannels();
    }

    @WorkerThread
    public final LiveData<List<Channel>> getChannelsLiveData() {
        return getDatabase().channelDao().getChannelsLiveData();
    }

    @WorkerThread
    public final Channel getChannel(String channelKey) {
        Intrinsics.checkParameterIsNotNull(channelKey, "channelKey");
        return getDatabase().channelDao().getChannelByKey(channelKey);
    }

    @WorkerThread
    public final List<ChannelWithPrograms> getChannelsWithPrograms(List<UserChannelItem> list, Pair<Long, Long> range) {
        List<Channel> channels;
        Intrinsics.checkParameterIsNotNull(range, "range");
        if (list != null) {
            ChannelDao channelDao = getDatabase().channelDao();
            // collectionSizeOrDefault gives the list size as the capacity hint, or 10 when the
            // argument is not a Collection.
            ArrayList<String> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (UserChannelItem userChannelItem : list) {
                keys.add(userChannelItem.getChannelKey());
            }
            // Keeps the order of the user's channel list
            channels = CollectionsKt.sortedWith(channelDao.getChannelsByKeys(keys), new ChannelNumberComparator<Channel>(list));
        } else {
            channels = getDatabase().channelDao().getAllChannels();
        }
        ArrayList<ChannelWithPrograms> channelsWithPrograms = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
        for (Channel channel : channels) {
            channelsWithPrograms.add(new ChannelWithPrograms(channel, null));
        }
        ProgramDao programDao = getDatabase().programDao();
        ArrayList<String> channelKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
        for (Channel channel2 : channels) {
            channelKeys.add(channel2.getChannelKey());
        }
        // A single query covers all channels, with the range's first and second passed in that
        // order as the two bounds.
        List<Program> programsInRangeForChannels = programDao.getProgramsInRangeForChannels(channelKeys, range.getFirst().longValue(), range.getSecond().longValue());
        // Groups the programs by channel key
        Map linkedHashMap = new LinkedHashMap();
        // LinkedHashMap keeps keys in first-seen order and each list keeps the query's program
        // order; for example programs A on ch1, B on ch2 and C on ch1 give ch1 -> [A, C] and ch2
        // -> [B].
        for (Object obj : programsInRangeForChannels) {
            String channelKey = ((Program) obj).getChannelKey();
            Object obj2 = linkedHashMap.get(channelKey);
            if (obj2 == null) {
                obj2 = new ArrayList();
                linkedHashMap.put(channelKey, obj2);
            }
            ((List) obj2).add(obj);
        }
        for (ChannelWithPrograms channelWithPrograms : channelsWithPrograms) {
            String channelKey;
            Channel channel3 = channelWithPrograms.getChannel();
            // A channel with no key is looked up under the empty string, so it only receives
            // programs whose channel key is the empty string.
            if (channel3 == null || (channelKey = channel3.getChannelKey()) == null) {
                channelKey = "";
            }
            channelWithPrograms.setPrograms((List) linkedHashMap.get(channelKey));
            // Channels with no programs in the range get an empty list instead of null, so callers
            // can iterate without a null check.
            if (channelWithPrograms.getPrograms() == null) {
                channelWithPrograms.setPrograms(CollectionsKt.emptyList());
            }
        }
        return channelsWithPrograms;
    }
}
