/*
 * Stores searched strings in the database's search table, each with the current time, and reads
 * them back either as a full list or, for the newest entry only, through a callback run in the
 * background. Instances are obtained through getInstance, which delegates to Companion, a Memoizer
 * subclass given the private constructor as its factory. The methods share no state of their own
 * beyond the database handed to the base class.
 */
package cz.o2.o2tv.carousel2;

import androidx.annotation.WorkerThread;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.LastSearchItem;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.repository.BaseRepository;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class LastSearchRepository extends BaseRepository {
    public static final Companion Companion = new Companion();

    public static LastSearchRepository getInstance(AppDatabase database) {
        return Companion.get(database);
    }

    private LastSearchRepository(AppDatabase database) {
        super(database);
    }

    @WorkerThread
    public final void saveSearch(String searchedString) {
        // Each call inserts a new item stamped with the wall-clock time in milliseconds at the
        // moment of saving.
        this.getDatabase().searchDao().insertLastSearch(new LastSearchItem(searchedString, System.currentTimeMillis()));
    }

    @WorkerThread
    public final void loadLastSearchTitle(final Function1<? super String, Unit> lastSearchTitleUnit) {
        // Reads the most recent search in the background and hands its title to the callback
        final class LastSearchTitleTask extends Lambda<Unit> implements Function1<AnkoAsyncContext<LastSearchRepository>, Unit> {
            LastSearchTitleTask() {
                super(1);
            }

            @Override
            public Unit invoke(AnkoAsyncContext<LastSearchRepository> receiver) {
                LastSearchItem item = LastSearchRepository.this.getDatabase().searchDao().getLatestLastSearch();
                // When the table yields no item the callback receives null, so callers must accept
                // a null title; the callback runs on the background thread, not the caller's.
                lastSearchTitleUnit.invoke(item != null ? item.getTitle() : null);
                return Unit.INSTANCE;
            }
        }
        // The null argument means no exception handler is passed; the method returns at once and
        // the title arrives only through the callback.
        AsyncKt.doAsync(this, null, new LastSearchTitleTask());

    }

    @WorkerThread
    public final List<LastSearchItem> getLastSearches() {
        return this.getDatabase().searchDao().getLastSearches();
    }

    public final static class Companion extends Memoizer<LastSearchRepository, AppDatabase> {
        private Companion() {
            // The constructor reference is the factory that turns an AppDatabase into a
            // repository.
            super(LastSearchRepository::new);
        }
    }
}
