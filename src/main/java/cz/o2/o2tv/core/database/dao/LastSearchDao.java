/*
 * Declares a store of recent search titles with timestamps: a replacing insert plus reads of the
 * newest three entries and of the single newest one.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.o2.o2tv.core.models.LastSearchItem;

import java.util.List;

@Dao
public interface LastSearchDao {

    @Query("SELECT * FROM last_search_item ORDER BY timestamp DESC LIMIT 3")
    List<LastSearchItem> getLastSearches();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLastSearch(LastSearchItem item);

    @Query("SELECT * FROM last_search_item ORDER BY timestamp DESC LIMIT 1;")
    LastSearchItem getLatestLastSearch();

}
