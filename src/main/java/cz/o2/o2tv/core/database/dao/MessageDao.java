/*
 * Declares a LiveData read of stored messages, sorted newest created_at first and capped at a row
 * count the caller gives.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import cz.o2.o2tv.core.models.MessageItem;

import java.util.List;

@Dao
public interface MessageDao {

    @Query("SELECT * FROM message_item ORDER BY created_at DESC LIMIT :limit ")
    LiveData<List<MessageItem>> loadSortedList(int limit);

    /**
     * Lets callers omit the limit by passing a bit mask. Mask 1 or 3 gives limit 100 whatever
     * limit holds; mask 0 keeps the limit that was passed.
     */
    final class Defaults {
        // Uses a limit of 100 when bit 0 of defaultMask is set.
        public static LiveData loadSortedList(MessageDao dao, int limit, int defaultMask, Object superCall) {
            // Any non-null superCall throws instead of running the query.
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadSortedList");
            }
            return dao.loadSortedList((defaultMask & 1) != 0 ? 100 : limit);
        }
    }

}
