/*
 * Declares Room access to user_channel_items: a replace-on-conflict batch insert, a one-shot read
 * of all rows, the same read as LiveData that refreshes when the table changes, and deletion of
 * every row.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.o2.o2tv.core.models.database.DbUserChannelItem;

import java.util.List;

@Dao
public interface UserChannelDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DbUserChannelItem> userChannelItem);

    @Query("SELECT * FROM user_channel_items")
    List<DbUserChannelItem> getAll();

    @Query("SELECT * FROM user_channel_items")
    LiveData<List<DbUserChannelItem>> getAllLiveData();

    @Query("DELETE FROM user_channel_items")
    void deleteAll();
}
