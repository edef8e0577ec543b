/*
 * Implements NotificationDao over notification_item. The constructor prepares one insertion
 * adapter and two shared DELETE statements, one by id and one by type-name pattern, which later
 * calls reuse. Reads by type either return a list once or wrap the query in ComputableLiveData,
 * which an invalidation observer refreshes after writes to the table. The lookup by id returns one
 * item or null. Every write runs in a transaction, and every read closes its cursor and releases
 * its pooled query in a finally block, except the LiveData query, which is released when its
 * wrapper is finalized.
 */
package cz.o2.o2tv.core.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.o2.o2tv.core.models.NotificationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDaoImpl implements NotificationDao {
    private final RoomDatabase database;
    // Built once; it binds every column of a NotificationItem in the order of its INSERT text.
    private final EntityInsertionAdapter insertionAdapter;
    // Shared DELETE by id; only deleteNotificationById uses it.
    private final SharedSQLiteStatement deleteByIdStatement;
    // Shared DELETE by type-name pattern; only deleteNotificationsByType uses it.
    private final SharedSQLiteStatement deleteByTypeNameStatement;

    public NotificationDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<cz.o2.o2tv.core.models.NotificationItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `notification_item`(`id`,`title`,`start_timestamp`,`notification_time`,`created_at`,`channel_name`,`type_name`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, cz.o2.o2tv.core.models.NotificationItem value) {
                // Indexes 1 to 7 follow the INSERT column list: id, title, start, notification and
                // creation times, channel name and type name. The three String fields bind NULL
                // when null, because bindString does not take null.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                stmt.bindLong(3, value.getStartTimestamp());
                stmt.bindLong(4, value.getNotificationTime());
                stmt.bindLong(5, value.getCreatedAt());
                if (value.getChannelName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getChannelName());
                }
                if (value.getTypeName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTypeName());
                }
            }
        };
        deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM notification_item WHERE id = ?";
            }
        };
        deleteByTypeNameStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM notification_item WHERE type_name LIKE ?";
            }
        };
    }

    @Override
    public LiveData<List<NotificationItem>> getNotificationsByType(String notificationTypeName) {
        // A null type name binds NULL, and type_name LIKE NULL is never true in SQLite, so the
        // list stays empty; % selects every non-null type name.
        final String _sql = "SELECT * FROM notification_item WHERE type_name LIKE ? ORDER BY start_timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (notificationTypeName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, notificationTypeName);
        }
        // The bound query is kept for the whole life of the LiveData, since compute runs it again
        // after each invalidation.
        return new ComputableLiveData<List<NotificationItem>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<NotificationItem> compute() {
                // The observer is registered on the first compute only; later computes reuse it.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("notification_item") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to notification_item, including inserts and deletes made
                            // through this class, calls invalidate, which runs compute again while
                            // the LiveData is active.
                            invalidate();
                        }
                    };
                    // Weak, so the tracker does not keep this LiveData reachable after its users
                    // drop it.
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    // Column positions are resolved by name on each compute; a missing column
                    // throws before any row is read.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfStartTimestamp = _cursor.getColumnIndexOrThrow("start_timestamp");
                    final int _cursorIndexOfNotificationTime = _cursor.getColumnIndexOrThrow("notification_time");
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
                    final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
                    final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("type_name");
                    final List<cz.o2.o2tv.core.models.NotificationItem> _result = new ArrayList<cz.o2.o2tv.core.models.NotificationItem>(_cursor.getCount());
                    // Rows arrive newest start_timestamp first, and each becomes a
                    // NotificationItem filled through its setters.
                    while (_cursor.moveToNext()) {
                        final NotificationItem _item;
                        _item = new NotificationItem();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                        _item.setStartTimestamp(_cursor.getLong(_cursorIndexOfStartTimestamp));
                        _item.setNotificationTime(_cursor.getLong(_cursorIndexOfNotificationTime));
                        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
                        _item.setChannelName(_cursor.getString(_cursorIndexOfChannelName));
                        _item.setTypeName(_cursor.getString(_cursorIndexOfTypeName));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Freed only here, because releasing it after compute would return the query to
                // the pool while later recomputes still need it.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public NotificationItem getNotificationById(long id) {
        // In SQLite, == and = are the same comparison, and LIMIT 1 returns at most one row.
        final String _sql = "SELECT * FROM notification_item WHERE id == ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfStartTimestamp = _cursor.getColumnIndexOrThrow("start_timestamp");
            final int _cursorIndexOfNotificationTime = _cursor.getColumnIndexOrThrow("notification_time");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("type_name");
            final NotificationItem _result;
            // An unknown id leaves the cursor empty, so the method returns null and callers must
            // check for it.
            if (_cursor.moveToFirst()) {
                _result = new NotificationItem();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setStartTimestamp(_cursor.getLong(_cursorIndexOfStartTimestamp));
                _result.setNotificationTime(_cursor.getLong(_cursorIndexOfNotificationTime));
                _result.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
                _result.setChannelName(_cursor.getString(_cursorIndexOfChannelName));
                _result.setTypeName(_cursor.getString(_cursorIndexOfTypeName));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteNotificationsByType(String notificationTypeName) {
        // The statement is acquired before the transaction and released after it ends, so no other
        // caller can rebind the shared statement while this call uses it.
        final SupportSQLiteStatement _stmt = deleteByTypeNameStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // A null name binds NULL, which makes the LIKE test never true, so nothing is deleted;
            // % would delete every row with a non-null type name.
            if (notificationTypeName == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, notificationTypeName);
            }
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the delete back.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTypeNameStatement.release(_stmt);
        }
    }

    @Override
    public void insertNotification(NotificationItem item) {
        // Writes one row per transaction. A row that clashes with a stored one on a key replaces
        // it through INSERT OR REPLACE, and the write also refreshes any LiveData from
        // getNotificationsByType.
        database.beginTransaction();
        try {
            insertionAdapter.insert(item);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<NotificationItem> findNotificationsByType(String notificationTypeName) {
        // Same SQL and binding as getNotificationsByType, but read once on the calling thread and
        // released right after.
        final String _sql = "SELECT * FROM notification_item WHERE type_name LIKE ? ORDER BY start_timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (notificationTypeName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, notificationTypeName);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfStartTimestamp = _cursor.getColumnIndexOrThrow("start_timestamp");
            final int _cursorIndexOfNotificationTime = _cursor.getColumnIndexOrThrow("notification_time");
            final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
            final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
            final int _cursorIndexOfTypeName = _cursor.getColumnIndexOrThrow("type_name");
            // Presized to the row count; when nothing matches, the result is an empty list, not
            // null.
            final List<NotificationItem> _result = new ArrayList<NotificationItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final NotificationItem _item;
                _item = new NotificationItem();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setStartTimestamp(_cursor.getLong(_cursorIndexOfStartTimestamp));
                _item.setNotificationTime(_cursor.getLong(_cursorIndexOfNotificationTime));
                _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
                _item.setChannelName(_cursor.getString(_cursorIndexOfChannelName));
                _item.setTypeName(_cursor.getString(_cursorIndexOfTypeName));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteNotificationById(long id) {
        // Deletes the row whose id equals the argument; an unknown id deletes nothing and does not
        // throw.
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, and then the statement
            // goes back for reuse.
            database.endTransaction();
            deleteByIdStatement.release(_stmt);
        }
    }
}
