/*
 * Exposes a list of channels with live data through a ChannelListLoader. The loader is built
 * either from the user and database channel repositories or from a search query. The LiveData is
 * taken from the loader lazily on first access, and refresh forwards to that same loader.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.ChannelDatabaseRepository;
import cz.o2.o2tv.carousel2.ChannelListLoader;
import cz.o2.o2tv.carousel2.UserChannelRepository;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.ChannelWithLive;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class ChannelsWithLiveViewModel {

    private ChannelListLoader repository;
    private final Lazy<LiveData<Resource<List<ChannelWithLive>>>> channelsWithLive$delegate;

    public ChannelsWithLiveViewModel(@NotNull AppDatabase appDatabase) {
        // The lazy block reads the repository field only when it is first evaluated, so it sees
        // the loader assigned just below. The raw LiveData cast adapts the loader's type to the
        // type this class declares.
        this.channelsWithLive$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<ChannelWithLive>>>>() {
            @Override
            public LiveData<Resource<List<ChannelWithLive>>> invoke() {
                return (LiveData) repository.getLiveData();
            }
        });
        this.repository = new ChannelListLoader(UserChannelRepository.Companion.getInstance(appDatabase), ChannelDatabaseRepository.Companion.getInstance(appDatabase));
    }

    public ChannelsWithLiveViewModel(@NotNull String searchQuery) {
        this.channelsWithLive$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<ChannelWithLive>>>>() {
            @Override
            public LiveData<Resource<List<ChannelWithLive>>> invoke() {
                return (LiveData) repository.getLiveData();
            }
        });
        this.repository = new ChannelListLoader(searchQuery);
    }

    public final LiveData<Resource<List<ChannelWithLive>>> getChannelsWithLive() {
        // The first call creates the LiveData; every later call returns that same instance.
        return channelsWithLive$delegate.getValue();
    }

    public final void refresh() {
        repository.refresh();
    }
}
