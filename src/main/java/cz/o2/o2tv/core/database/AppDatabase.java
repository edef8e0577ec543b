/*
 * Declares the app's Room database over nine entity tables at schema version 3, with eight
 * abstract DAO accessors that Room implements. A single shared Companion, built with
 * DatabaseFactory, is reached through get and getInstance. The factory reads the 2-to-3 migration
 * from the Companion when it builds the database, so the migration is applied only to a version 2
 * file being opened. Schema export is off, so no schema file is written for comparing versions.
 */
package cz.o2.o2tv.core.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.core.database.dao.ChannelDao;
import cz.o2.o2tv.core.database.dao.ChannelUpdateInfoDao;
import cz.o2.o2tv.core.database.dao.LastSearchDao;
import cz.o2.o2tv.core.database.dao.MessageDao;
import cz.o2.o2tv.core.database.dao.NotificationDao;
import cz.o2.o2tv.core.database.dao.ProgramDao;
import cz.o2.o2tv.core.database.dao.PurchasedMovieDao;
import cz.o2.o2tv.core.database.dao.UserChannelDao;
import cz.o2.o2tv.core.models.LastSearchItem;
import cz.o2.o2tv.core.models.MessageItem;
import cz.o2.o2tv.core.models.NotificationItem;
import cz.o2.o2tv.core.models.database.DbChannelUpdateInfo;
import cz.o2.o2tv.core.models.database.DbPurchasedMovie;
import cz.o2.o2tv.core.models.database.DbUserChannelItem;
import cz.o2.o2tv.core.models.langusta.ProgramTip;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;

/**
 * Room database of the app, stored in "epg.db".
 */
@Database(
        entities = {
            Program.class,
            Channel.class,
            DbPurchasedMovie.class,
            DbUserChannelItem.class,
            DbChannelUpdateInfo.class,
            LastSearchItem.class,
            NotificationItem.class,
            MessageItem.class,
            ProgramTip.class
        },
        exportSchema = false,
        version = 3
)
public abstract class AppDatabase extends RoomDatabase {
	// Created during class setup, before any caller can reach get, so every lookup goes through
	// this one instance.
	public static final Companion Companion = new Companion();

	// Adds the program_tip_item table when upgrading from version 2; its columns and primary key
	// must match what Room expects for that entity, since Room checks the table after migrating
	// and fails the open on a mismatch.
	private static final Migration MIGRATION_2_3 = new Migration(2, 3) {

		@Override
		public void migrate(SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE `program_tip_item` (" +
					"`epg_id` INTEGER NOT NULL, " +
					"`channel_key` TEXT, " +
					"`start` INTEGER, " +
					"`end` INTEGER, " +
					"`npvr` INTEGER, " +
					"`time_shift` INTEGER, " +
					"`name` TEXT, " +
					"`short_description` TEXT, " +
					"`picture` TEXT, " +
					"PRIMARY KEY(`epg_id`))");
		}
	};

	public abstract ProgramDao programDao();

	public abstract ChannelDao channelDao();

	public abstract PurchasedMovieDao purchasedMovieDao();

	public abstract UserChannelDao userChannelDao();

	public abstract ChannelUpdateInfoDao channelUpdateDao();

	public abstract LastSearchDao searchDao();

	public abstract NotificationDao notificationDao();

	public abstract MessageDao messageDao();

	// Both entry points delegate to the same Companion, so they return the same result for a given
	// context.
	public static AppDatabase get(Context context) {
		return Companion.get(context);
	}

	public static AppDatabase getInstance(Context context) {
		return Companion.get(context);
	}

	// Hands DatabaseFactory.INSTANCE to Memoizer as the function that creates the database from a
	// Context.
	public static final class Companion extends Memoizer<AppDatabase, Context> {
		private Companion() {
			super(DatabaseFactory.INSTANCE);
		}

		/**
		 * Read by DatabaseFactory at build time, after class setup has assigned the migration
		 * field.
		 */
		public final Migration getMigration() {
			return MIGRATION_2_3;
		}
	}
}
