/*
 * Implements the single MessageDao query as LiveData. loadSortedList binds the limit into a pooled
 * query and wraps it in ComputableLiveData, whose compute step runs on the database's query
 * executor. The first compute registers a weak invalidation observer on message_item, so later
 * writes to that table mark the data stale, and the list is re-read and emitted again. The same
 * bound query serves every recompute and is freed only when the wrapper is finalized.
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

import cz.o2.o2tv.core.models.MessageItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
    // Supplies the query executor, the invalidation tracker and the cursors that loadSortedList
    // uses.
    private final RoomDatabase database;

    public MessageDaoImpl(RoomDatabase database) {
        this.database = database;
        new EntityInsertionAdapter<cz.o2.o2tv.core.models.MessageItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `message_item`(`id`,`title`,`content`,`created_at`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, cz.o2.o2tv.core.models.MessageItem value) {
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                stmt.bindLong(4, value.getCreatedAt());
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM message_item WHERE id = ?";
            }
        };
    }

    @Override
    public LiveData<List<MessageItem>> loadSortedList(int limit) {
        final String _sql = "SELECT * FROM message_item ORDER BY created_at DESC LIMIT ? ";
        // Has one bind argument, with limit at index 1. In SQLite a negative limit returns every
        // row and 0 returns none.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        return new ComputableLiveData<List<MessageItem>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<MessageItem> compute() {
                // Registers the observer lazily, once, on the first compute, so none exists until
                // the LiveData is first observed.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("message_item") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Marks the value stale; ComputableLiveData then runs compute again on
                            // the executor while the LiveData is active.
                            invalidate();
                        }
                    };
                    // Weak registration lets the tracker drop the observer once this LiveData is
                    // no longer referenced, instead of keeping it alive.
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Each recompute runs the same bound statement again, so table changes appear in
                // the next emitted list.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                    final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
                    final List<cz.o2.o2tv.core.models.MessageItem> _result = new ArrayList<cz.o2.o2tv.core.models.MessageItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MessageItem _item;
                        // Fields are filled through setters in column order; an empty table gives
                        // an empty list.
                        _item = new MessageItem();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                        _item.setContent(_cursor.getString(_cursorIndexOfContent));
                        _item.setCreatedAt(_cursor.getLong(_cursorIndexOfCreatedAt));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query is released here and not after compute, because compute may run again
                // after each invalidation and needs the same bound limit.
                _statement.release();
            }
        }.getLiveData();
    }
}
