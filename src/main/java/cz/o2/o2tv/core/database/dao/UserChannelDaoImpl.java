/*
 * Implements UserChannelDao for the user_channel_items table, mapping DbUserChannelItem to
 * group_name, channelKey and channelNumber. Writes go through an insertion adapter and a shared
 * delete statement created once in the constructor and run inside transactions. getAll reads the
 * table once on the calling thread, while getAllLiveData wraps the same query in a
 * ComputableLiveData that reruns it on the database query executor whenever Room's invalidation
 * tracker reports a change to the table. Both reads map each cursor row, in row order, to a new
 * item.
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

import cz.o2.o2tv.core.models.database.DbUserChannelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class UserChannelDaoImpl implements UserChannelDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbUserChannelItem> __insertionAdapterOfDbUserChannelItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbUserChannelItem = new EntityInsertionAdapter<DbUserChannelItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_channel_items`(`group_name`,`channelKey`,`channelNumber`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbUserChannelItem value) {
        if (value.getGroupName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGroupName());
        }
        if (value.getChannelKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelKey());
        }
        // channelNumber is a primitive int, so it is always bound as a number and never as NULL,
        // unlike the two string columns.
        stmt.bindLong(3, value.getChannelNumber());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_channel_items";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<DbUserChannelItem> userChannelItem) {
    // The list is written in a single transaction, so one failing row rolls back every row of that
    // call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbUserChannelItem.insert(userChannelItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DbUserChannelItem> getAll() {
    final String _sql = "SELECT * FROM user_channel_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("group_name");
      final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
      final int _cursorIndexOfChannelNumber = _cursor.getColumnIndexOrThrow("channelNumber");
      // The list is sized from the cursor's row count up front; an empty table yields an empty
      // list, not null.
      final List<DbUserChannelItem> _result = new ArrayList<DbUserChannelItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbUserChannelItem _item;
        final String _tmpGroupName;
        // getString gives null for a NULL column, so items may carry a null group name or channel
        // key.
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        final String _tmpChannelKey;
        _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
        final int _tmpChannelNumber;
        _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        _item = new DbUserChannelItem(_tmpGroupName,_tmpChannelKey,_tmpChannelNumber);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<DbUserChannelItem>> getAllLiveData() {
    final String _sql = "SELECT * FROM user_channel_items";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database query executor rather than the caller's thread, and the
    // returned LiveData emits each freshly computed list.
    return new ComputableLiveData<List<DbUserChannelItem>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<DbUserChannelItem> compute() {
        // The observer is created and registered only on the first compute, so later
        // recomputations reuse it; it is registered as a weak observer, so the tracker alone does
        // not keep it reachable.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("user_channel_items") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change reported for user_channel_items marks the data stale, which makes
              // ComputableLiveData run compute again and push the new list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("group_name");
          final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
          final int _cursorIndexOfChannelNumber = _cursor.getColumnIndexOrThrow("channelNumber");
          final List<DbUserChannelItem> _result = new ArrayList<DbUserChannelItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DbUserChannelItem _item;
            final String _tmpGroupName;
            _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
            final String _tmpChannelKey;
            _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
            final int _tmpChannelNumber;
            _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
            _item = new DbUserChannelItem(_tmpGroupName,_tmpChannelKey,_tmpChannelNumber);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement is reused by every recomputation and is
          // released in finalize instead.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
