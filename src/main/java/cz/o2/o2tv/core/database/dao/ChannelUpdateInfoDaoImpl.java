/*
 * Implements ChannelUpdateInfoDao on a RoomDatabase. An insertion adapter and a shared delete
 * statement are prepared once in the constructor and reused by every call, while the full read
 * acquires a pooled query on each call. Writes run inside a transaction that commits only when the
 * statement completes without throwing. Every path hands its statement or cursor back in a finally
 * block, so a failing call still frees pooled resources.
 */
package cz.o2.o2tv.core.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.o2.o2tv.core.models.database.DbChannelUpdateInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelUpdateInfoDaoImpl implements ChannelUpdateInfoDao {

    private final RoomDatabase __db;

    // Compiles the INSERT OR REPLACE once and binds one row per list element; only
    // insertUpdateInfos uses it.
    private final EntityInsertionAdapter __insertionAdapterOfDbChannelUpdateInfo;

    // One compiled DELETE shared across calls: acquire hands it out and release returns it for the
    // next call.
    private final SharedSQLiteStatement __deleteStatement;

    public ChannelUpdateInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDbChannelUpdateInfo = new EntityInsertionAdapter<cz.o2.o2tv.core.models.database.DbChannelUpdateInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `channel_update_info_items`(`channelKey`,`date`,`updated`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, cz.o2.o2tv.core.models.database.DbChannelUpdateInfo value) {
                // Bind indexes are 1-based and follow the column order in the INSERT text; a null
                // key is bound as NULL because bindString does not take null.
                if (value.getChannelKey() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getChannelKey());
                }
                stmt.bindLong(2, value.getDate());
                stmt.bindLong(3, value.getUpdated());
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM channel_update_info_items WHERE date < ? OR       date > ?";
            }
        };
    }

    @Override
    public void insertUpdateInfos(List<DbChannelUpdateInfo> channelUpdateInfos) {
        // The whole list is written in one transaction. If any row fails, setTransactionSuccessful
        // is skipped and endTransaction rolls every row back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDbChannelUpdateInfo.insert(channelUpdateInfos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DbChannelUpdateInfo> getAllUpdateInfos() {
        final String _sql = "SELECT * FROM channel_update_info_items";
        // Takes a pooled query with zero bind arguments; the finally block releases it only after
        // the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop, and the lookup throws
            // if the table lacks a column.
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
            // Presized to the row count, so an empty table returns an empty list, not null.
            final List<DbChannelUpdateInfo> _result = new ArrayList<DbChannelUpdateInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DbChannelUpdateInfo _item;
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final long _tmpUpdated;
                _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                _item = new DbChannelUpdateInfo(_tmpChannelKey, _tmpDate, _tmpUpdated);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteUpdateInfosBetween(long start, long end) {
        // Index 1 takes start and index 2 takes end. Rows dated before start or after end are
        // deleted, so start 10 and end 20 drops dates 5 and 25 and keeps 10, 15 and 20. If start
        // is greater than end, for example 20 and 10, every row matches and the table is emptied.
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, start);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, end);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction, so the shared statement is not given to another
            // caller while this call still uses it.
            __deleteStatement.release(_stmt);
        }
    }
}
