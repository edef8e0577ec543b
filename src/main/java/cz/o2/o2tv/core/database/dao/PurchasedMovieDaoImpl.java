/*
 * Implements PurchasedMovieDao on one RoomDatabase, mapping DbPurchasedMovie to the entity_id,
 * watch_position and play_time columns. The constructor builds two reusable helpers, an insertion
 * adapter for writes and a shared delete statement, which the write methods run inside database
 * transactions. Reads build a one-argument query per call and turn the first matching cursor row
 * back into an entity, closing the cursor before returning.
 */
package cz.o2.o2tv.core.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.o2.o2tv.core.models.database.DbPurchasedMovie;

import java.util.List;

public final class PurchasedMovieDaoImpl implements PurchasedMovieDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DbPurchasedMovie> __insertionAdapterOfDbPurchasedMovie;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchasedMovieDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row whose key already exists overwrite the old row instead of
    // failing the batch.
    this.__insertionAdapterOfDbPurchasedMovie = new EntityInsertionAdapter<DbPurchasedMovie>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `purchased_movies`(`entity_id`,`watch_position`,`play_time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbPurchasedMovie value) {
        // Fields are bound in the column order of the INSERT; a null field is written as SQL NULL,
        // and the two float fields are widened to double on write and read back with getFloat.
        if (value.getEntityId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getEntityId());
        }
        if (value.getWatchPosition() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getWatchPosition());
        }
        if (value.getPlayTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getPlayTime());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchased_movies";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<DbPurchasedMovie> purchasedMovies) {
    // All rows go in one transaction: if any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDbPurchasedMovie.insert(purchasedMovies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released in finally, after
    // endTransaction, so the next deleteAll can reuse it even when this delete throws.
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

  @Override
  public DbPurchasedMovie findByEntityId(int entityId) {
    final String _sql = "SELECT * FROM purchased_movies WHERE entity_id = ?";
    // The pooled query is bound with entityId as its single argument and released in the finally
    // block together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, entityId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfEntityId = _cursor.getColumnIndexOrThrow("entity_id");
      final int _cursorIndexOfWatchPosition = _cursor.getColumnIndexOrThrow("watch_position");
      final int _cursorIndexOfPlayTime = _cursor.getColumnIndexOrThrow("play_time");
      final DbPurchasedMovie _result;
      // Only the first row is read; when no row matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        final Integer _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getInt(_cursorIndexOfEntityId);
        }
        final Float _tmpWatchPosition;
        if (_cursor.isNull(_cursorIndexOfWatchPosition)) {
          _tmpWatchPosition = null;
        } else {
          _tmpWatchPosition = _cursor.getFloat(_cursorIndexOfWatchPosition);
        }
        final Float _tmpPlayTime;
        if (_cursor.isNull(_cursorIndexOfPlayTime)) {
          _tmpPlayTime = null;
        } else {
          _tmpPlayTime = _cursor.getFloat(_cursorIndexOfPlayTime);
        }
        _result = new DbPurchasedMovie(_tmpEntityId,_tmpWatchPosition,_tmpPlayTime);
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
