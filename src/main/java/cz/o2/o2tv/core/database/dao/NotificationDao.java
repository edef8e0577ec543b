/*
 * Declares notification storage keyed by id and grouped by type name: replacing inserts, lookup
 * and deletion by id, and reads and deletion by type name, matched with LIKE.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import cz.o2.o2tv.core.models.NotificationItem;

import java.util.List;

@Dao
public interface NotificationDao {

    /**
     * LIKE matches ASCII letters without regard to case and treats % and _ as wildcards, so %
     * reads every row with a non-null type name.
     */
    @Query("SELECT * FROM notification_item WHERE type_name LIKE :notificationTypeName ORDER BY start_timestamp DESC")
    LiveData<List<NotificationItem>> getNotificationsByType(String notificationTypeName);

    @Query("SELECT * FROM notification_item WHERE id == :id LIMIT 1")
    NotificationItem getNotificationById(long id);

    @Query("DELETE FROM notification_item WHERE type_name LIKE :notificationTypeName")
    void deleteNotificationsByType(String notificationTypeName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNotification(NotificationItem item);

    /**
     * Same query as getNotificationsByType, but returned once instead of as LiveData.
     */
    @Query("SELECT * FROM notification_item WHERE type_name LIKE :notificationTypeName ORDER BY start_timestamp DESC")
    List<NotificationItem> findNotificationsByType(String notificationTypeName);

    @Query("DELETE FROM notification_item WHERE id = :id")
    void deleteNotificationById(long id);

}
