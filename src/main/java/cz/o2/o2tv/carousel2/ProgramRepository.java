/*
 * Thin layer over the program DAO that looks up the program at or after a time on a channel,
 * deletes programs by time range and inserts new ones. It keeps its own database reference instead
 * of extending BaseRepository. Instances come through getInstance, which asks the Companion
 * memoizer built on ProgramRepositoryConstructor.
 */
package cz.o2.o2tv.carousel2;

import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ProgramRepository {
    public static final ProgramRepositoryCompanion Companion = new ProgramRepositoryCompanion(null);

    /**
     * Entry point for Java callers that delegates to Companion.get with the given database.
     */
    public static ProgramRepository getInstance(AppDatabase database) {
        return Companion.get(database);
    }
    private AppDatabase database;

    public static final class ProgramRepositoryCompanion extends Memoizer<ProgramRepository, AppDatabase> {
        private ProgramRepositoryCompanion() {
            super(ProgramRepositoryConstructor.INSTANCE);
        }

        public ProgramRepositoryCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private ProgramRepository(AppDatabase appDatabase) {
        this.database = appDatabase;
    }

    public ProgramRepository(AppDatabase appDatabase, DefaultConstructorMarker marker) {
        this(appDatabase);
    }

    /**
     * Asks the DAO for the program it treats as current on channelKey at timestamp; a null
     * channelKey is rejected first.
     */
    public final Program getProgramAt(String channelKey, long timestamp) {
        Intrinsics.checkParameterIsNotNull(channelKey, "channelKey");
        return this.database.programDao().getCurrentProgram(channelKey, timestamp);
    }

    /**
     * Only calls the DAO's delete for the given channels within the from–till range; inserting
     * programs is left to insertPrograms.
     */
    public final void replacePrograms(long timestampFrom, long timestampTill, List<String> channelKeys) {
        Intrinsics.checkParameterIsNotNull(channelKeys, "channelKeys");
        this.database.programDao().deleteProgramsInRangeForChannels(timestampFrom, timestampTill, channelKeys);
    }

    public final Program getProgramAfter(String channelKey, long timestamp) {
        Intrinsics.checkParameterIsNotNull(channelKey, "channelKey");
        return this.database.programDao().getNextProgram(channelKey, timestamp);
    }

    /**
     * Unlike replacePrograms, removes programs outside the from–till range, and no channel filter
     * is passed.
     */
    public final void deletePrograms(long timestampFrom, long timestampTill) {
        this.database.programDao().deleteProgramsOutsideRange(timestampFrom, timestampTill);
    }

    public final void insertPrograms(List<Program> items) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.database.programDao().insertPrograms(items);
    }
}
