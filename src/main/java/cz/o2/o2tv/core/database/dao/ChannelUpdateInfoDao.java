/*
 * Declares storage for per-channel update records (key, date, updated): a replacing bulk insert, a
 * full read and date-based pruning.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.o2.o2tv.core.models.database.DbChannelUpdateInfo;

import java.util.List;

@Dao
public interface ChannelUpdateInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUpdateInfos(List<DbChannelUpdateInfo> channelUpdateInfos);

    @Query("SELECT * FROM channel_update_info_items")
    List<DbChannelUpdateInfo> getAllUpdateInfos();

    /**
     * Despite the name, this keeps the rows whose date lies inside [start, end] and deletes all
     * the others.
     */
    @Query("DELETE FROM channel_update_info_items WHERE date < :start OR       date > :end")
    void deleteUpdateInfosBetween(long start, long end);

}
