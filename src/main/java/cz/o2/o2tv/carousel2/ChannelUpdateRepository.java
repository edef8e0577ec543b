/*
 * Stores, reads and deletes DbChannelUpdateInfo rows through the database's channel update DAO.
 * Instances come from getInstance, which passes the database to a Memoizer companion created with
 * ChannelUpdateInfoRepositoryConstructor. Each method calls the DAO directly, with no caching or
 * threading of its own.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.database.DbChannelUpdateInfo;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelUpdateRepository {
    public static final Companion Companion = new Companion(null);

    public static ChannelUpdateRepository getInstance(AppDatabase database) {
        return Companion.get(database);
    }
    /**
     * Set once by the private constructor; all three operations go through it.
     */
    private AppDatabase database;

    public static final class Companion extends Memoizer<ChannelUpdateRepository, AppDatabase> {
        private Companion() {
            super(ChannelUpdateInfoRepositoryConstructor.INSTANCE);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private ChannelUpdateRepository(AppDatabase appDatabase) {
        this.database = appDatabase;
    }

    public ChannelUpdateRepository(AppDatabase appDatabase, DefaultConstructorMarker marker) {
        this(appDatabase);
    }

    /**
     * Only deletes the update infos that the DAO finds between first and second; nothing is
     * inserted.
     */
    public final void updateChannelInfo(long first, long second) {
        this.database.channelUpdateDao().deleteUpdateInfosBetween(first, second);
    }

    public final List<DbChannelUpdateInfo> getChannelUpdateInfo() {
        return this.database.channelUpdateDao().getAllUpdateInfos();
    }

    /**
     * A null list is rejected before the DAO insert.
     */
    public final void saveChannelUpdateInfo(List<DbChannelUpdateInfo> list) {
        Intrinsics.checkParameterIsNotNull(list, "items");
        this.database.channelUpdateDao().insertUpdateInfos(list);
    }
}
