/*
 * Declares Room access to the channels table: a bulk insert that replaces clashing rows, full
 * reads either once or as LiveData that re-emits after table changes, and lookups by channelKey.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.o2.o2tv.core.models.unity.Channel;

import java.util.List;

@Dao
public interface ChannelDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannels(List<Channel> channels);

    @Query("SELECT * FROM channels")
    List<Channel> getAllChannels();

    @Query("SELECT * FROM channels")
    LiveData<List<Channel>> getChannelsLiveData();

    /**
     * Returns every channel whose key is in the given list.
     */
    @Query("SELECT * FROM channels WHERE channelKey IN (:channelKeys)")
    List<Channel> getChannelsByKeys(List<String> channelKeys);

    /**
     * LIKE matches ASCII letters without regard to case and treats % and _ in the argument as
     * wildcards; when several rows match one is returned, and null when none do.
     */
    @Query("SELECT * FROM channels WHERE channelKey LIKE :channelKey")
    Channel getChannelByKey(String channelKey);

    /**
     * Same query as getChannelByKey.
     */
    @Query("SELECT * FROM channels WHERE channelKey LIKE :channelKey")
    Channel findChannelByKey(String channelKey);

}
