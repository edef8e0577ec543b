/*
 * Builds the Room database file epg.db with the 2-to-3 migration and serves as the creation
 * function handed to the Memoizer in AppDatabase.Companion.
 */
package cz.o2.o2tv.core.database;

import android.content.Context;

import androidx.room.Room;

import kotlin.jvm.functions.Function1;

final class DatabaseFactory implements Function1<Context, AppDatabase> {
	public static final DatabaseFactory INSTANCE = new DatabaseFactory();

	DatabaseFactory() {
	}

	@Override
	public final AppDatabase invoke(Context context) {
		// Uses the application context so the database does not keep a short-lived context such as
		// an activity alive.
		return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "epg.db")
				.addMigrations(AppDatabase.Companion.getMigration())
				.build();
	}

}
