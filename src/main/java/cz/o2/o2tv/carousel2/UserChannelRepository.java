/*
 * Wraps the database's user channel DAO: it saves a list of channels, reads them once, exposes
 * them as LiveData for observers and deletes them all. Instances come from getInstance, which
 * delegates to Companion, a Memoizer subclass given the private constructor as its factory. Each
 * method is a single synchronous DAO call on the caller's thread.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.database.DbUserChannelItem;
import cz.o2.o2tv.config.Memoizer;

import java.util.List;

public final class UserChannelRepository {
    public static final Companion Companion = new Companion();

    public static UserChannelRepository getInstance(AppDatabase database) {
        return Companion.get(database);
    }
    private AppDatabase database;

    public final void clearUserChannels() {
        this.database.userChannelDao().deleteAll();
    }

    public final List<DbUserChannelItem> getUserChannels() {
        return this.database.userChannelDao().getAll();
    }

    public final LiveData<List<DbUserChannelItem>> observeUserChannels() {
        // Unlike getUserChannels, which returns one snapshot, this stream delivers the DAO's
        // updates to observers after saves or clears.
        return this.database.userChannelDao().getAllLiveData();
    }

    public final void saveUserChannels(List<DbUserChannelItem> channels) {
        this.database.userChannelDao().insert(channels);
    }

    public final static class Companion extends Memoizer<UserChannelRepository, AppDatabase> {
        private Companion() {
            super(UserChannelRepository::new);
        }
    }

    private UserChannelRepository(AppDatabase database) {
        this.database = database;
    }
}
