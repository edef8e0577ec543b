/*
 * Builds the SQLite schema for AppDatabase and supplies its DAOs. createOpenHelper wraps a
 * version-3 RoomOpenHelper whose delegate creates tables from CREATE_TABLES and drops them by
 * TABLES. On open, the delegate stores the database and starts the invalidation tracker. TABLES is
 * shared by dropping, clearing and change tracking, so a table missing from it is skipped by all
 * three. Each DAO accessor builds its implementation once, lazily, with double-checked locking on
 * a volatile field.
 */
package cz.o2.o2tv.core.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cz.o2.o2tv.core.database.dao.ChannelDao;
import cz.o2.o2tv.core.database.dao.ChannelDao_Impl;
import cz.o2.o2tv.core.database.dao.ChannelUpdateInfoDao;
import cz.o2.o2tv.core.database.dao.ChannelUpdateInfoDaoImpl;
import cz.o2.o2tv.core.database.dao.LastSearchDao;
import cz.o2.o2tv.core.database.dao.LastSearchDaoImpl;
import cz.o2.o2tv.core.database.dao.MessageDao;
import cz.o2.o2tv.core.database.dao.MessageDaoImpl;
import cz.o2.o2tv.core.database.dao.NotificationDao;
import cz.o2.o2tv.core.database.dao.NotificationDaoImpl;
import cz.o2.o2tv.core.database.dao.ProgramDao;
import cz.o2.o2tv.core.database.dao.ProgramDao_Impl;
import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.database.dao.PurchasedMovieDaoImpl;
import cz.o2.o2tv.core.database.dao.UserChannelDao;
import cz.o2.o2tv.core.database.dao.UserChannelDaoImpl;

/**
 * The implementation Room loads by name for AppDatabase: creates the tables of the entities and hands out
 * the DAO implementations (written by hand, as there is no annotation processor in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Passed as both identity hashes. RoomOpenHelper writes it into room_master_table on create
    // and throws IllegalStateException on open if the stored hash differs, so changing it without
    // a version change makes existing databases fail to open.
    private static final String IDENTITY_HASH = "o2tv-epg-db-3";

    // Nine table names, without the index. They are used to drop, clear and observe tables, so
    // every table created in CREATE_TABLES belongs here too.
    private static final String[] TABLES = {"programs", "channels", "purchased_movies", "user_channel_items",
            "channel_update_info_items", "last_search_item", "notification_item", "message_item", "program_tip_item"};

    // Run in this order, so the unique index follows its table, and IF NOT EXISTS makes a rerun
    // harmless. Columns must be kept in line with the entities by hand, since the schema
    // validation below always passes.
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `programs` (`epgId` INTEGER NOT NULL, `channelKey` TEXT NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `pvrProgramId` INTEGER, `npvr` INTEGER NOT NULL, `timeShift` INTEGER NOT NULL, `name` TEXT NOT NULL, `availableTo` INTEGER NOT NULL, `multi` INTEGER NOT NULL, PRIMARY KEY(`epgId`))",
            "CREATE TABLE IF NOT EXISTS `channels` (`channelKey` TEXT NOT NULL, `name` TEXT, `weight` INTEGER NOT NULL, `npvr` INTEGER NOT NULL, `o2tv` INTEGER NOT NULL, `defaultGroup` INTEGER NOT NULL, `live` INTEGER NOT NULL, `npvrForStartedProgram` INTEGER NOT NULL, `npvrForEndedProgram` INTEGER NOT NULL, `storedMediaDuration` INTEGER NOT NULL, `epgStartOverlap` INTEGER NOT NULL, `epgEndOverlap` INTEGER NOT NULL, `keyForCache` TEXT, `iconColor_url` TEXT, `iconColorNegative_url` TEXT, `iconColorBlackWhite_url` TEXT, PRIMARY KEY(`channelKey`))",
            "CREATE TABLE IF NOT EXISTS `purchased_movies` (`entity_id` INTEGER, `watch_position` REAL, `play_time` REAL, PRIMARY KEY(`entity_id`))",
            "CREATE TABLE IF NOT EXISTS `user_channel_items` (`group_name` TEXT NOT NULL, `channelKey` TEXT NOT NULL, `channelNumber` INTEGER NOT NULL, PRIMARY KEY(`group_name`, `channelKey`))",
            "CREATE TABLE IF NOT EXISTS `channel_update_info_items` (`channelKey` TEXT NOT NULL, `date` INTEGER NOT NULL, `updated` INTEGER NOT NULL, PRIMARY KEY(`channelKey`, `date`))",
            "CREATE TABLE IF NOT EXISTS `last_search_item` (`title` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`timestamp`))",
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_last_search_item_title` ON `last_search_item` (`title`)",
            "CREATE TABLE IF NOT EXISTS `notification_item` (`id` INTEGER NOT NULL, `title` TEXT, `start_timestamp` INTEGER NOT NULL, `notification_time` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `channel_name` TEXT, `type_name` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `message_item` (`id` INTEGER NOT NULL, `title` TEXT, `content` TEXT, `created_at` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `program_tip_item` (`epg_id` INTEGER NOT NULL, `channel_key` TEXT, `start` INTEGER, `end` INTEGER, `npvr` INTEGER, `time_shift` INTEGER, `name` TEXT, `short_description` TEXT, `picture` TEXT, PRIMARY KEY(`epg_id`))"
    };

    // volatile lets a thread that skips the lock still see a fully built DAO.
    private volatile ProgramDao programDao;
    private volatile ChannelDao channelDao;
    private volatile PurchasedMovieDao purchasedMovieDao;
    private volatile UserChannelDao userChannelDao;
    private volatile ChannelUpdateInfoDao channelUpdateDao;
    private volatile LastSearchDao searchDao;
    private volatile NotificationDao notificationDao;
    private volatile MessageDao messageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 3: when the stored version is lower, Room applies the configured migrations.
        // Only where destructive fallback is allowed does it call dropAllTables and then
        // createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                for (String sql : CREATE_TABLES) {
                    db.execSQL(sql);
                }
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Backticks quote each name, so a table name that is also an SQL keyword still
                // works.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
            }

            // Nothing is seeded when the file is first created.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Room's queries go through mDatabase, so it is set before the invalidation
                // tracker prepares its tracking on the same connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Accepts any schema, so a column that differs from an entity shows up as a
                // failing query rather than on open.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The Room helper is the SQLite callback, so creating, upgrading and opening the file all
        // pass through the delegate above.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified only for the names in TABLES.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        // Getting the writable database may first create or migrate the file.
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The deletes commit together, and an exception rolls all of them back; DELETE removes
            // rows but keeps tables and indexes.
            super.beginTransaction();
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even after a failed delete. The FULL checkpoint moves WAL pages into the main
            // file so that VACUUM can shrink it, and VACUUM is skipped inside an outer transaction
            // because SQLite refuses it there.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ProgramDao programDao() {
        // The unlocked check keeps later calls cheap, and the second check under the lock stops
        // two racing threads from each creating a DAO. The accessors below follow the same
        // pattern.
        if (programDao == null) {
            synchronized (this) {
                if (programDao == null) {
                    programDao = new ProgramDao_Impl(this);
                }
            }
        }
        return programDao;
    }

    @Override
    public ChannelDao channelDao() {
        if (channelDao == null) {
            synchronized (this) {
                if (channelDao == null) {
                    channelDao = new ChannelDao_Impl(this);
                }
            }
        }
        return channelDao;
    }

    @Override
    public PurchasedMovieDao purchasedMovieDao() {
        if (purchasedMovieDao == null) {
            synchronized (this) {
                if (purchasedMovieDao == null) {
                    purchasedMovieDao = new PurchasedMovieDaoImpl(this);
                }
            }
        }
        return purchasedMovieDao;
    }

    @Override
    public UserChannelDao userChannelDao() {
        if (userChannelDao == null) {
            synchronized (this) {
                if (userChannelDao == null) {
                    userChannelDao = new UserChannelDaoImpl(this);
                }
            }
        }
        return userChannelDao;
    }

    @Override
    public ChannelUpdateInfoDao channelUpdateDao() {
        if (channelUpdateDao == null) {
            synchronized (this) {
                if (channelUpdateDao == null) {
                    channelUpdateDao = new ChannelUpdateInfoDaoImpl(this);
                }
            }
        }
        return channelUpdateDao;
    }

    @Override
    public LastSearchDao searchDao() {
        if (searchDao == null) {
            synchronized (this) {
                if (searchDao == null) {
                    searchDao = new LastSearchDaoImpl(this);
                }
            }
        }
        return searchDao;
    }

    @Override
    public NotificationDao notificationDao() {
        if (notificationDao == null) {
            synchronized (this) {
                if (notificationDao == null) {
                    notificationDao = new NotificationDaoImpl(this);
                }
            }
        }
        return notificationDao;
    }

    @Override
    public MessageDao messageDao() {
        if (messageDao == null) {
            synchronized (this) {
                if (messageDao == null) {
                    messageDao = new MessageDaoImpl(this);
                }
            }
        }
        return messageDao;
    }
}
