/*
 * Implements LastSearchDao. insertLastSearch writes one title/timestamp row inside a transaction,
 * through an insertion adapter built once in the constructor. The two reads run pooled queries
 * that sort by timestamp, newest first, and map each cursor row to a LastSearchItem. Both reads
 * close their cursor and release their query in finally blocks, so a failing column lookup still
 * frees them.
 */
package cz.o2.o2tv.core.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.o2.o2tv.core.models.LastSearchItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LastSearchDaoImpl implements LastSearchDao {

    private final RoomDatabase __db;

    // Prepared once; it binds title to index 1 and timestamp to index 2, matching the column order
    // in its INSERT text.
    private final EntityInsertionAdapter __insertionAdapterOfLastSearchItem;

    public LastSearchDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLastSearchItem = new EntityInsertionAdapter<cz.o2.o2tv.core.models.LastSearchItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `last_search_item`(`title`,`timestamp`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, cz.o2.o2tv.core.models.LastSearchItem value) {
                // A null title is stored as NULL instead of being passed to bindString.
                if (value.getTitle() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getTitle());
                }
                stmt.bindLong(2, value.getTimestamp());
            }
        };
    }

    @Override
    public List<LastSearchItem> getLastSearches() {
        // Returns at most three rows, newest timestamp first. With rows at 5, 9, 7 and 3, the
        // result is 9, 7, 5. Rows with equal timestamps have no fixed order.
        final String _sql = "SELECT * FROM last_search_item ORDER BY timestamp DESC LIMIT 3";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final List<LastSearchItem> _result = new ArrayList<LastSearchItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LastSearchItem _item;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item = new LastSearchItem(_tmpTitle, _tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertLastSearch(LastSearchItem item) {
        // Commits only if insert returns normally; an exception skips setTransactionSuccessful,
        // and endTransaction rolls the write back. A row that clashes on a key replaces the stored
        // one.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLastSearchItem.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LastSearchItem getLatestLastSearch() {
        final String _sql = "SELECT * FROM last_search_item ORDER BY timestamp DESC LIMIT 1;";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final LastSearchItem _result;
            // moveToFirst is false on an empty table, so the method returns null instead of an
            // item.
            if (_cursor.moveToFirst()) {
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _result = new LastSearchItem(_tmpTitle, _tmpTimestamp);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
