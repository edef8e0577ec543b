/*
 * Base class for repositories that keeps the required AppDatabase passed at construction and
 * exposes it only to subclasses.
 */
package cz.o2.o2tv.repository;

import cz.o2.o2tv.core.database.AppDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseRepository {

    private final AppDatabase database;

	public BaseRepository(AppDatabase mDatabase) {
		Intrinsics.checkParameterIsNotNull(mDatabase, "mDatabase");
		this.database = mDatabase;
	}


	protected final AppDatabase getDatabase() {
		return this.database;
	}
}
