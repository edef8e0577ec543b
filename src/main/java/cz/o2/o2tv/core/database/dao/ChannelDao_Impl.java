/*
 * Maps Channel objects to and from rows of the channels table, with every method going through one
 * shared RoomDatabase. Writes use a single insertion adapter built in the constructor. It binds
 * each Channel's fields to sixteen positional parameters, turns booleans into 1 or 0, and flattens
 * the optional Images into three icon URL columns. Each read acquires a pooled RoomSQLiteQuery,
 * runs it, finds column positions by name, and rebuilds Channel objects through setters. It then
 * closes the cursor and releases the statement. The LiveData query keeps its statement across runs
 * and reruns whenever Room reports that the channels table has changed.
 */
package cz.o2.o2tv.core.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.ImageUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The insertion adapter field uses the raw EntityInsertionAdapter type, so calling insert with a
 * List<Channel> is an unchecked call; this annotation stops that from raising warnings.
 */
@SuppressWarnings("unchecked")
public final class ChannelDao_Impl implements ChannelDao {
  /**
   * Provides transactions, queries, the query executor and the invalidation tracker; every method
   * below works through this one instance.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by every insertChannels call, so the INSERT text and
   * the binding logic live in one place.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Stores the database and builds the insertion adapter; no query runs here.
   */
  public ChannelDao_Impl(RoomDatabase database) {
    this.database = database;
    insertionAdapter = new EntityInsertionAdapter<Channel>(database) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that collides with an existing row on a unique or
        // primary-key constraint deletes that row and inserts the new one, so re-inserting a
        // channel overwrites it instead of failing. The sixteen column names fix the parameter
        // order that bind must follow.
        return "INSERT OR REPLACE INTO `channels`(`channelKey`,`name`,`weight`,`npvr`,`o2tv`,`defaultGroup`,`live`,`npvrForStartedProgram`,`npvrForEndedProgram`,`storedMediaDuration`,`epgStartOverlap`,`epgEndOverlap`,`keyForCache`,`iconColor_url`,`iconColorNegative_url`,`iconColorBlackWhite_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // Parameter indices are 1-based and must match the column list in createQuery: 1 is
        // channelKey, 2 is name, and so on up to 16 for the black-and-white icon URL. Nullable
        // strings take an explicit bindNull branch, so a missing value is stored as SQL NULL.
        if (value.getChannelKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelKey());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Weight and the three long fields are primitives, so they are bound without a null check;
        // weight is widened to long here and read back with getInt.
        stmt.bindLong(3, value.getWeight());
        final int _tmp;
        // Booleans are stored as INTEGER 1 or 0; the readers below treat any nonzero value as
        // true, so a stored 2 would also read as true.
        _tmp = value.getNpvr() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getO2tv() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getDefaultGroup() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getLive() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getNpvrForStartedProgram() ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getNpvrForEndedProgram() ? 1 : 0;
        stmt.bindLong(9, _tmp_5);
        stmt.bindLong(10, value.getStoredMediaDuration());
        stmt.bindLong(11, value.getEpgStartOverlap());
        stmt.bindLong(12, value.getEpgEndOverlap());
        // keyForCache is nullable like the key and name, and is stored as NULL when absent.
        if (value.getKeyForCache() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getKeyForCache());
        }
        // Images is flattened into three columns instead of a separate table. Each present icon
        // contributes its URL, while a null Images, a null icon or a null URL all become SQL NULL,
        // so these cases cannot be told apart after a round trip.
        final Channel.Images _tmpImages = value.getImages();
        if (_tmpImages != null) {
          final ImageUrl _tmpColoredIcon = _tmpImages.getColoredIcon();
          if (_tmpColoredIcon != null) {
            if (_tmpColoredIcon.getUrl() == null) {
              stmt.bindNull(14);
            } else {
              stmt.bindString(14, _tmpColoredIcon.getUrl());
            }
          } else {
            stmt.bindNull(14);
          }
          final ImageUrl _tmpNegativeColoredIcon = _tmpImages.getNegativeColoredIcon();
          if (_tmpNegativeColoredIcon != null) {
            if (_tmpNegativeColoredIcon.getUrl() == null) {
              stmt.bindNull(15);
            } else {
              stmt.bindString(15, _tmpNegativeColoredIcon.getUrl());
            }
          } else {
            stmt.bindNull(15);
          }
          final ImageUrl _tmpBlackWhiteIcon = _tmpImages.getBlackWhiteIcon();
          if (_tmpBlackWhiteIcon != null) {
            if (_tmpBlackWhiteIcon.getUrl() == null) {
              stmt.bindNull(16);
            } else {
              stmt.bindString(16, _tmpBlackWhiteIcon.getUrl());
            }
          } else {
            stmt.bindNull(16);
          }
        } else {
          // With no Images object, all three URL columns are written as NULL; the readers then
          // rebuild the channel with a null Images.
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<Channel>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `channels` WHERE `channelKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        if (value.getChannelKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getChannelKey());
        }
      }
    };
  }

  /**
   * Wraps the whole batch in one transaction, so either every channel in the list is written or,
   * if any insert throws, none is.
   */
  @Override
  public void insertChannels(List<Channel> channels) {
    database.beginTransaction();
    try {
      // The adapter binds and executes its statement once per element, in list order. With OR
      // REPLACE, two elements that collide on a unique column leave only the later one stored. An
      // empty list writes nothing and the transaction commits with no change.
      insertionAdapter.insert(channels);
      // Marking success must come after the last insert; if an exception skips this line,
      // endTransaction rolls the batch back.
      database.setTransactionSuccessful();
    } finally {
      // Runs on both the success and failure paths, so the transaction begun above is always ended
      // on this connection.
      database.endTransaction();
    }
  }

  @Override
  public List<Channel> getAllChannels() {
    // There is no WHERE or ORDER BY, so every row is returned in whatever order SQLite produces;
    // callers should not rely on any particular order.
    final String _sql = "SELECT * FROM channels";
    // acquire takes a statement object from Room's shared pool, sized here for zero bind
    // arguments; it must be handed back with release, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs on the calling thread, and the result is fully copied into a list before the
    // cursor is closed.
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, so the row mapping does not
      // depend on the table's column order; getColumnIndexOrThrow throws IllegalArgumentException
      // if a name is missing from the result.
      final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfO2tv = _cursor.getColumnIndexOrThrow("o2tv");
      final int _cursorIndexOfDefaultGroup = _cursor.getColumnIndexOrThrow("defaultGroup");
      final int _cursorIndexOfLive = _cursor.getColumnIndexOrThrow("live");
      final int _cursorIndexOfNpvrForStartedProgram = _cursor.getColumnIndexOrThrow("npvrForStartedProgram");
      final int _cursorIndexOfNpvrForEndedProgram = _cursor.getColumnIndexOrThrow("npvrForEndedProgram");
      final int _cursorIndexOfStoredMediaDuration = _cursor.getColumnIndexOrThrow("storedMediaDuration");
      final int _cursorIndexOfEpgStartOverlap = _cursor.getColumnIndexOrThrow("epgStartOverlap");
      final int _cursorIndexOfEpgEndOverlap = _cursor.getColumnIndexOrThrow("epgEndOverlap");
      final int _cursorIndexOfKeyForCache = _cursor.getColumnIndexOrThrow("keyForCache");
      // The three icon columns follow the same flattened layout as bind: iconColor_url holds the
      // coloured icon, iconColorNegative_url the negative one and iconColorBlackWhite_url the
      // black-and-white one.
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("iconColor_url");
      final int _cursorIndexOfUrl_1 = _cursor.getColumnIndexOrThrow("iconColorNegative_url");
      final int _cursorIndexOfUrl_2 = _cursor.getColumnIndexOrThrow("iconColorBlackWhite_url");
      // Presizing with getCount avoids regrowth. For an empty table the loop never runs and an
      // empty list, not null, is returned.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one, and a
      // false result ends the loop.
      while(_cursor.moveToNext()) {
        final Channel _item;
        final Channel.Images _tmpImages;
        // Images is rebuilt only when at least one URL column is non-NULL. Example: a coloured URL
        // with the other two columns NULL gives Images(ImageUrl(url), null, null), while all three
        // NULL gives a null Images.
        if (! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl_1) && _cursor.isNull(_cursorIndexOfUrl_2))) {
          final ImageUrl _tmpColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl)) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUrl);
            _tmpColoredIcon = new ImageUrl(_tmp);
          } else {
            _tmpColoredIcon = null;
          }
          final ImageUrl _tmpNegativeColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUrl_1);
            _tmpNegativeColoredIcon = new ImageUrl(_tmp_1);
          } else {
            _tmpNegativeColoredIcon = null;
          }
          final ImageUrl _tmpBlackWhiteIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_2)) {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUrl_2);
            _tmpBlackWhiteIcon = new ImageUrl(_tmp_2);
          } else {
            _tmpBlackWhiteIcon = null;
          }
          // The constructor argument order is coloured, negative, then black-and-white, matching
          // the three getters used when binding.
          _tmpImages = new Channel.Images(_tmpColoredIcon,_tmpNegativeColoredIcon,_tmpBlackWhiteIcon);
        }  else  {
          _tmpImages = null;
        }
        // Channel is created with its no-argument constructor and filled through setters, in the
        // same field order as the bind method.
        _item = new Channel();
        final String _tmpChannelKey;
        // getString returns null for a NULL column, so a NULL key, name or cache key comes back as
        // a null string.
        _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
        _item.setChannelKey(_tmpChannelKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item.setWeight(_tmpWeight);
        final boolean _tmpNpvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
        // Any nonzero integer means true, mirroring the 1 or 0 that bind writes.
        _tmpNpvr = _tmp_3 != 0;
        _item.setNpvr(_tmpNpvr);
        final boolean _tmpO2tv;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfO2tv);
        _tmpO2tv = _tmp_4 != 0;
        _item.setO2tv(_tmpO2tv);
        final boolean _tmpDefaultGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDefaultGroup);
        _tmpDefaultGroup = _tmp_5 != 0;
        _item.setDefaultGroup(_tmpDefaultGroup);
        final boolean _tmpLive;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLive);
        _tmpLive = _tmp_6 != 0;
        _item.setLive(_tmpLive);
        final boolean _tmpNpvrForStartedProgram;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNpvrForStartedProgram);
        _tmpNpvrForStartedProgram = _tmp_7 != 0;
        _item.setNpvrForStartedProgram(_tmpNpvrForStartedProgram);
        final boolean _tmpNpvrForEndedProgram;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNpvrForEndedProgram);
        _tmpNpvrForEndedProgram = _tmp_8 != 0;
        _item.setNpvrForEndedProgram(_tmpNpvrForEndedProgram);
        final long _tmpStoredMediaDuration;
        // The long columns are read with getLong, matching the bindLong used on write; only weight
        // is read with getInt.
        _tmpStoredMediaDuration = _cursor.getLong(_cursorIndexOfStoredMediaDuration);
        _item.setStoredMediaDuration(_tmpStoredMediaDuration);
        final long _tmpEpgStartOverlap;
        _tmpEpgStartOverlap = _cursor.getLong(_cursorIndexOfEpgStartOverlap);
        _item.setEpgStartOverlap(_tmpEpgStartOverlap);
        final long _tmpEpgEndOverlap;
        _tmpEpgEndOverlap = _cursor.getLong(_cursorIndexOfEpgEndOverlap);
        _item.setEpgEndOverlap(_tmpEpgEndOverlap);
        final String _tmpKeyForCache;
        _tmpKeyForCache = _cursor.getString(_cursorIndexOfKeyForCache);
        _item.setKeyForCache(_tmpKeyForCache);
        // Images is decided before the Channel exists and attached last; a null here means all
        // three icon URLs were NULL.
        _item.setImages(_tmpImages);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Close and release run in finally, so they also happen when mapping throws; once released,
      // the statement is back in Room's pool and must not be touched again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Channel>> getChannelsLiveData() {
    // Uses the same query and row mapping as getAllChannels, but delivers the result as LiveData
    // that refreshes when the table changes.
    final String _sql = "SELECT * FROM channels";
    // Acquired once here rather than on each run, because compute can run many times over the
    // LiveData's life; it is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on Room's query executor rather than the caller's thread, so this method
    // returns at once and the list arrives later through the LiveData.
    return new ComputableLiveData<List<Channel>>(database.getQueryExecutor()) {
      // Kept in a field so the weakly registered observer stays reachable as long as this
      // ComputableLiveData does; a local variable would let it be collected, and updates would
      // stop.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Channel> compute() {
        // Recompute whenever the channels table changes
        if (_observer == null) {
          // Created on the first compute, so no observer exists until the LiveData first computes.
          // The table name "channels" selects which changes trigger onInvalidated.
          _observer = new InvalidationTracker.Observer("channels") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // invalidate marks the cached value as stale and schedules compute again on the
              // executor, which produces a fresh list for observers.
              invalidate();
            }
          };
          // A weak registration lets the tracker drop the observer once this LiveData is no longer
          // reachable, rather than keeping it alive itself.
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same pooled statement is rerun on each compute; its SQL has no bind arguments, so
        // nothing needs rebinding.
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
          final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
          final int _cursorIndexOfO2tv = _cursor.getColumnIndexOrThrow("o2tv");
          final int _cursorIndexOfDefaultGroup = _cursor.getColumnIndexOrThrow("defaultGroup");
          final int _cursorIndexOfLive = _cursor.getColumnIndexOrThrow("live");
          final int _cursorIndexOfNpvrForStartedProgram = _cursor.getColumnIndexOrThrow("npvrForStartedProgram");
          final int _cursorIndexOfNpvrForEndedProgram = _cursor.getColumnIndexOrThrow("npvrForEndedProgram");
          final int _cursorIndexOfStoredMediaDuration = _cursor.getColumnIndexOrThrow("storedMediaDuration");
          final int _cursorIndexOfEpgStartOverlap = _cursor.getColumnIndexOrThrow("epgStartOverlap");
          final int _cursorIndexOfEpgEndOverlap = _cursor.getColumnIndexOrThrow("epgEndOverlap");
          final int _cursorIndexOfKeyForCache = _cursor.getColumnIndexOrThrow("keyForCache");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("iconColor_url");
          final int _cursorIndexOfUrl_1 = _cursor.getColumnIndexOrThrow("iconColorNegative_url");
          final int _cursorIndexOfUrl_2 = _cursor.getColumnIndexOrThrow("iconColorBlackWhite_url");
          // Each compute builds a new list, so observers receive a new instance on every change
          // rather than an updated one.
          final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Channel _item;
            final Channel.Images _tmpImages;
            // Follows the same rule as the other readers: all three URL columns NULL yields a null
            // Images; otherwise the Images has nulls only in the missing slots.
            if (! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl_1) && _cursor.isNull(_cursorIndexOfUrl_2))) {
              final ImageUrl _tmpColoredIcon;
              if (!_cursor.isNull(_cursorIndexOfUrl)) {
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfUrl);
                _tmpColoredIcon = new ImageUrl(_tmp);
              } else {
                _tmpColoredIcon = null;
              }
              final ImageUrl _tmpNegativeColoredIcon;
              if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfUrl_1);
                _tmpNegativeColoredIcon = new ImageUrl(_tmp_1);
              } else {
                _tmpNegativeColoredIcon = null;
              }
              final ImageUrl _tmpBlackWhiteIcon;
              if (!_cursor.isNull(_cursorIndexOfUrl_2)) {
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUrl_2);
                _tmpBlackWhiteIcon = new ImageUrl(_tmp_2);
              } else {
                _tmpBlackWhiteIcon = null;
              }
              _tmpImages = new Channel.Images(_tmpColoredIcon,_tmpNegativeColoredIcon,_tmpBlackWhiteIcon);
            }  else  {
              _tmpImages = null;
            }
            _item = new Channel();
            final String _tmpChannelKey;
            _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
            _item.setChannelKey(_tmpChannelKey);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpWeight;
            _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
            _item.setWeight(_tmpWeight);
            final boolean _tmpNpvr;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
            _tmpNpvr = _tmp_3 != 0;
            _item.setNpvr(_tmpNpvr);
            final boolean _tmpO2tv;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfO2tv);
            _tmpO2tv = _tmp_4 != 0;
            _item.setO2tv(_tmpO2tv);
            final boolean _tmpDefaultGroup;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfDefaultGroup);
            _tmpDefaultGroup = _tmp_5 != 0;
            _item.setDefaultGroup(_tmpDefaultGroup);
            final boolean _tmpLive;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfLive);
            _tmpLive = _tmp_6 != 0;
            _item.setLive(_tmpLive);
            final boolean _tmpNpvrForStartedProgram;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfNpvrForStartedProgram);
            _tmpNpvrForStartedProgram = _tmp_7 != 0;
            _item.setNpvrForStartedProgram(_tmpNpvrForStartedProgram);
            final boolean _tmpNpvrForEndedProgram;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfNpvrForEndedProgram);
            _tmpNpvrForEndedProgram = _tmp_8 != 0;
            _item.setNpvrForEndedProgram(_tmpNpvrForEndedProgram);
            final long _tmpStoredMediaDuration;
            _tmpStoredMediaDuration = _cursor.getLong(_cursorIndexOfStoredMediaDuration);
            _item.setStoredMediaDuration(_tmpStoredMediaDuration);
            final long _tmpEpgStartOverlap;
            _tmpEpgStartOverlap = _cursor.getLong(_cursorIndexOfEpgStartOverlap);
            _item.setEpgStartOverlap(_tmpEpgStartOverlap);
            final long _tmpEpgEndOverlap;
            _tmpEpgEndOverlap = _cursor.getLong(_cursorIndexOfEpgEndOverlap);
            _item.setEpgEndOverlap(_tmpEpgEndOverlap);
            final String _tmpKeyForCache;
            _tmpKeyForCache = _cursor.getString(_cursorIndexOfKeyForCache);
            _item.setKeyForCache(_tmpKeyForCache);
            _item.setImages(_tmpImages);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays acquired for the next compute.
          _cursor.close();
        }
      }

      // finalize runs when the garbage collector reclaims this object and hands the shared
      // statement back to the pool; when that happens cannot be predicted.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Channel> getChannelsByKeys(List<String> channelKeys) {
    // The SQL is built on every call because the number of placeholders depends on the list size.
    StringBuilder stringBuilder = StringUtil.newStringBuilder();
    stringBuilder.append("SELECT * FROM channels WHERE channelKey IN (");
    final int _inputSize = channelKeys.size();
    // appendPlaceholders writes one comma-separated ? per key. Example: three keys give "SELECT *
    // FROM channels WHERE channelKey IN (?,?,?)" and an _argCount of 3.
    StringUtil.appendPlaceholders(stringBuilder, _inputSize);
    stringBuilder.append(")");
    final String _sql = stringBuilder.toString();
    // The argument count equals the key count, since the statement has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind positions start at 1 and follow the list's iteration order, so the first key binds to
    // the first placeholder.
    int _argIndex = 1;
    for (String _item : channelKeys) {
      // A null key is bound as NULL; because NULL never equals anything in an IN test, it matches
      // no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The result order follows SQLite, not the order of channelKeys. A key given twice still
    // yields its row once, because IN only tests membership, and keys with no row are simply
    // absent from the list.
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfO2tv = _cursor.getColumnIndexOrThrow("o2tv");
      final int _cursorIndexOfDefaultGroup = _cursor.getColumnIndexOrThrow("defaultGroup");
      final int _cursorIndexOfLive = _cursor.getColumnIndexOrThrow("live");
      final int _cursorIndexOfNpvrForStartedProgram = _cursor.getColumnIndexOrThrow("npvrForStartedProgram");
      final int _cursorIndexOfNpvrForEndedProgram = _cursor.getColumnIndexOrThrow("npvrForEndedProgram");
      final int _cursorIndexOfStoredMediaDuration = _cursor.getColumnIndexOrThrow("storedMediaDuration");
      final int _cursorIndexOfEpgStartOverlap = _cursor.getColumnIndexOrThrow("epgStartOverlap");
      final int _cursorIndexOfEpgEndOverlap = _cursor.getColumnIndexOrThrow("epgEndOverlap");
      final int _cursorIndexOfKeyForCache = _cursor.getColumnIndexOrThrow("keyForCache");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("iconColor_url");
      final int _cursorIndexOfUrl_1 = _cursor.getColumnIndexOrThrow("iconColorNegative_url");
      final int _cursorIndexOfUrl_2 = _cursor.getColumnIndexOrThrow("iconColorBlackWhite_url");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Channel _item_1;
        final Channel.Images _tmpImages;
        if (! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl_1) && _cursor.isNull(_cursorIndexOfUrl_2))) {
          final ImageUrl _tmpColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl)) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUrl);
            _tmpColoredIcon = new ImageUrl(_tmp);
          } else {
            _tmpColoredIcon = null;
          }
          final ImageUrl _tmpNegativeColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUrl_1);
            _tmpNegativeColoredIcon = new ImageUrl(_tmp_1);
          } else {
            _tmpNegativeColoredIcon = null;
          }
          final ImageUrl _tmpBlackWhiteIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_2)) {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUrl_2);
            _tmpBlackWhiteIcon = new ImageUrl(_tmp_2);
          } else {
            _tmpBlackWhiteIcon = null;
          }
          _tmpImages = new Channel.Images(_tmpColoredIcon,_tmpNegativeColoredIcon,_tmpBlackWhiteIcon);
        }  else  {
          _tmpImages = null;
        }
        // The loop variable is _item_1 because _item is already used by the key-binding loop
        // above.
        _item_1 = new Channel();
        final String _tmpChannelKey;
        _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
        _item_1.setChannelKey(_tmpChannelKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _item_1.setWeight(_tmpWeight);
        final boolean _tmpNpvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
        _tmpNpvr = _tmp_3 != 0;
        _item_1.setNpvr(_tmpNpvr);
        final boolean _tmpO2tv;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfO2tv);
        _tmpO2tv = _tmp_4 != 0;
        _item_1.setO2tv(_tmpO2tv);
        final boolean _tmpDefaultGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDefaultGroup);
        _tmpDefaultGroup = _tmp_5 != 0;
        _item_1.setDefaultGroup(_tmpDefaultGroup);
        final boolean _tmpLive;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLive);
        _tmpLive = _tmp_6 != 0;
        _item_1.setLive(_tmpLive);
        final boolean _tmpNpvrForStartedProgram;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNpvrForStartedProgram);
        _tmpNpvrForStartedProgram = _tmp_7 != 0;
        _item_1.setNpvrForStartedProgram(_tmpNpvrForStartedProgram);
        final boolean _tmpNpvrForEndedProgram;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNpvrForEndedProgram);
        _tmpNpvrForEndedProgram = _tmp_8 != 0;
        _item_1.setNpvrForEndedProgram(_tmpNpvrForEndedProgram);
        final long _tmpStoredMediaDuration;
        _tmpStoredMediaDuration = _cursor.getLong(_cursorIndexOfStoredMediaDuration);
        _item_1.setStoredMediaDuration(_tmpStoredMediaDuration);
        final long _tmpEpgStartOverlap;
        _tmpEpgStartOverlap = _cursor.getLong(_cursorIndexOfEpgStartOverlap);
        _item_1.setEpgStartOverlap(_tmpEpgStartOverlap);
        final long _tmpEpgEndOverlap;
        _tmpEpgEndOverlap = _cursor.getLong(_cursorIndexOfEpgEndOverlap);
        _item_1.setEpgEndOverlap(_tmpEpgEndOverlap);
        final String _tmpKeyForCache;
        _tmpKeyForCache = _cursor.getString(_cursorIndexOfKeyForCache);
        _item_1.setKeyForCache(_tmpKeyForCache);
        _item_1.setImages(_tmpImages);
        _result.add(_item_1);
      }
      // No match for any key gives an empty list.
      return _result;
    } finally {
      _cursor.close();
      // Releasing here returns the statement, along with its bound keys, to Room's pool.
      _statement.release();
    }
  }

  @Override
  public Channel getChannelByKey(String channelKey) {
    // LIKE is SQLite's pattern match: % and _ inside channelKey act as wildcards, and ASCII
    // letters compare case-insensitively by default, so more than one row can match. Example:
    // "ct%" matches both "CT1" and "ct24".
    final String _sql = "SELECT * FROM channels WHERE channelKey LIKE ?";
    // Sized for one bind argument, the single ? in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL makes LIKE evaluate to NULL, so a null key matches no row and the method
    // returns null.
    if (channelKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelKey);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfO2tv = _cursor.getColumnIndexOrThrow("o2tv");
      final int _cursorIndexOfDefaultGroup = _cursor.getColumnIndexOrThrow("defaultGroup");
      final int _cursorIndexOfLive = _cursor.getColumnIndexOrThrow("live");
      final int _cursorIndexOfNpvrForStartedProgram = _cursor.getColumnIndexOrThrow("npvrForStartedProgram");
      final int _cursorIndexOfNpvrForEndedProgram = _cursor.getColumnIndexOrThrow("npvrForEndedProgram");
      final int _cursorIndexOfStoredMediaDuration = _cursor.getColumnIndexOrThrow("storedMediaDuration");
      final int _cursorIndexOfEpgStartOverlap = _cursor.getColumnIndexOrThrow("epgStartOverlap");
      final int _cursorIndexOfEpgEndOverlap = _cursor.getColumnIndexOrThrow("epgEndOverlap");
      final int _cursorIndexOfKeyForCache = _cursor.getColumnIndexOrThrow("keyForCache");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("iconColor_url");
      final int _cursorIndexOfUrl_1 = _cursor.getColumnIndexOrThrow("iconColorNegative_url");
      final int _cursorIndexOfUrl_2 = _cursor.getColumnIndexOrThrow("iconColorBlackWhite_url");
      final Channel _result;
      // Only the first row from moveToFirst is mapped and any further matches are ignored; without
      // ORDER BY, which row comes first is not fixed.
      if(_cursor.moveToFirst()) {
        final Channel.Images _tmpImages;
        if (! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl_1) && _cursor.isNull(_cursorIndexOfUrl_2))) {
          final ImageUrl _tmpColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl)) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUrl);
            _tmpColoredIcon = new ImageUrl(_tmp);
          } else {
            _tmpColoredIcon = null;
          }
          final ImageUrl _tmpNegativeColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUrl_1);
            _tmpNegativeColoredIcon = new ImageUrl(_tmp_1);
          } else {
            _tmpNegativeColoredIcon = null;
          }
          final ImageUrl _tmpBlackWhiteIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_2)) {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUrl_2);
            _tmpBlackWhiteIcon = new ImageUrl(_tmp_2);
          } else {
            _tmpBlackWhiteIcon = null;
          }
          _tmpImages = new Channel.Images(_tmpColoredIcon,_tmpNegativeColoredIcon,_tmpBlackWhiteIcon);
        }  else  {
          _tmpImages = null;
        }
        // Built only when a row exists, using the same field mapping as the list queries.
        _result = new Channel();
        final String _tmpChannelKey;
        _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
        _result.setChannelKey(_tmpChannelKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final boolean _tmpNpvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
        _tmpNpvr = _tmp_3 != 0;
        _result.setNpvr(_tmpNpvr);
        final boolean _tmpO2tv;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfO2tv);
        _tmpO2tv = _tmp_4 != 0;
        _result.setO2tv(_tmpO2tv);
        final boolean _tmpDefaultGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDefaultGroup);
        _tmpDefaultGroup = _tmp_5 != 0;
        _result.setDefaultGroup(_tmpDefaultGroup);
        final boolean _tmpLive;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLive);
        _tmpLive = _tmp_6 != 0;
        _result.setLive(_tmpLive);
        final boolean _tmpNpvrForStartedProgram;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNpvrForStartedProgram);
        _tmpNpvrForStartedProgram = _tmp_7 != 0;
        _result.setNpvrForStartedProgram(_tmpNpvrForStartedProgram);
        final boolean _tmpNpvrForEndedProgram;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNpvrForEndedProgram);
        _tmpNpvrForEndedProgram = _tmp_8 != 0;
        _result.setNpvrForEndedProgram(_tmpNpvrForEndedProgram);
        final long _tmpStoredMediaDuration;
        _tmpStoredMediaDuration = _cursor.getLong(_cursorIndexOfStoredMediaDuration);
        _result.setStoredMediaDuration(_tmpStoredMediaDuration);
        final long _tmpEpgStartOverlap;
        _tmpEpgStartOverlap = _cursor.getLong(_cursorIndexOfEpgStartOverlap);
        _result.setEpgStartOverlap(_tmpEpgStartOverlap);
        final long _tmpEpgEndOverlap;
        _tmpEpgEndOverlap = _cursor.getLong(_cursorIndexOfEpgEndOverlap);
        _result.setEpgEndOverlap(_tmpEpgEndOverlap);
        final String _tmpKeyForCache;
        _tmpKeyForCache = _cursor.getString(_cursorIndexOfKeyForCache);
        _result.setKeyForCache(_tmpKeyForCache);
        _result.setImages(_tmpImages);
      } else {
        // When no row matches, the method returns null rather than throwing, so callers must check
        // the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and statement are released on both the found and not-found paths.
      _statement.release();
    }
  }

  @Override
  public Channel findChannelByKey(String channelKey) {
    // Uses the same query, binding and mapping as getChannelByKey, so both methods return the same
    // result for the same key.
    final String _sql = "SELECT * FROM channels WHERE channelKey LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelKey);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
      final int _cursorIndexOfO2tv = _cursor.getColumnIndexOrThrow("o2tv");
      final int _cursorIndexOfDefaultGroup = _cursor.getColumnIndexOrThrow("defaultGroup");
      final int _cursorIndexOfLive = _cursor.getColumnIndexOrThrow("live");
      final int _cursorIndexOfNpvrForStartedProgram = _cursor.getColumnIndexOrThrow("npvrForStartedProgram");
      final int _cursorIndexOfNpvrForEndedProgram = _cursor.getColumnIndexOrThrow("npvrForEndedProgram");
      final int _cursorIndexOfStoredMediaDuration = _cursor.getColumnIndexOrThrow("storedMediaDuration");
      final int _cursorIndexOfEpgStartOverlap = _cursor.getColumnIndexOrThrow("epgStartOverlap");
      final int _cursorIndexOfEpgEndOverlap = _cursor.getColumnIndexOrThrow("epgEndOverlap");
      final int _cursorIndexOfKeyForCache = _cursor.getColumnIndexOrThrow("keyForCache");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("iconColor_url");
      final int _cursorIndexOfUrl_1 = _cursor.getColumnIndexOrThrow("iconColorNegative_url");
      final int _cursorIndexOfUrl_2 = _cursor.getColumnIndexOrThrow("iconColorBlackWhite_url");
      final Channel _result;
      // Only the first matching row is used; a key containing % or _ is treated as a pattern, not
      // a literal.
      if(_cursor.moveToFirst()) {
        final Channel.Images _tmpImages;
        if (! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl_1) && _cursor.isNull(_cursorIndexOfUrl_2))) {
          final ImageUrl _tmpColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl)) {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUrl);
            _tmpColoredIcon = new ImageUrl(_tmp);
          } else {
            _tmpColoredIcon = null;
          }
          final ImageUrl _tmpNegativeColoredIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUrl_1);
            _tmpNegativeColoredIcon = new ImageUrl(_tmp_1);
          } else {
            _tmpNegativeColoredIcon = null;
          }
          final ImageUrl _tmpBlackWhiteIcon;
          if (!_cursor.isNull(_cursorIndexOfUrl_2)) {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfUrl_2);
            _tmpBlackWhiteIcon = new ImageUrl(_tmp_2);
          } else {
            _tmpBlackWhiteIcon = null;
          }
          _tmpImages = new Channel.Images(_tmpColoredIcon,_tmpNegativeColoredIcon,_tmpBlackWhiteIcon);
        }  else  {
          _tmpImages = null;
        }
        _result = new Channel();
        final String _tmpChannelKey;
        _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
        _result.setChannelKey(_tmpChannelKey);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpWeight;
        _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
        _result.setWeight(_tmpWeight);
        final boolean _tmpNpvr;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
        _tmpNpvr = _tmp_3 != 0;
        _result.setNpvr(_tmpNpvr);
        final boolean _tmpO2tv;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfO2tv);
        _tmpO2tv = _tmp_4 != 0;
        _result.setO2tv(_tmpO2tv);
        final boolean _tmpDefaultGroup;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDefaultGroup);
        _tmpDefaultGroup = _tmp_5 != 0;
        _result.setDefaultGroup(_tmpDefaultGroup);
        final boolean _tmpLive;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfLive);
        _tmpLive = _tmp_6 != 0;
        _result.setLive(_tmpLive);
        final boolean _tmpNpvrForStartedProgram;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfNpvrForStartedProgram);
        _tmpNpvrForStartedProgram = _tmp_7 != 0;
        _result.setNpvrForStartedProgram(_tmpNpvrForStartedProgram);
        final boolean _tmpNpvrForEndedProgram;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfNpvrForEndedProgram);
        _tmpNpvrForEndedProgram = _tmp_8 != 0;
        _result.setNpvrForEndedProgram(_tmpNpvrForEndedProgram);
        final long _tmpStoredMediaDuration;
        _tmpStoredMediaDuration = _cursor.getLong(_cursorIndexOfStoredMediaDuration);
        _result.setStoredMediaDuration(_tmpStoredMediaDuration);
        final long _tmpEpgStartOverlap;
        _tmpEpgStartOverlap = _cursor.getLong(_cursorIndexOfEpgStartOverlap);
        _result.setEpgStartOverlap(_tmpEpgStartOverlap);
        final long _tmpEpgEndOverlap;
        _tmpEpgEndOverlap = _cursor.getLong(_cursorIndexOfEpgEndOverlap);
        _result.setEpgEndOverlap(_tmpEpgEndOverlap);
        final String _tmpKeyForCache;
        _tmpKeyForCache = _cursor.getString(_cursorIndexOfKeyForCache);
        _result.setKeyForCache(_tmpKeyForCache);
        _result.setImages(_tmpImages);
      } else {
        // Null when no row matches the pattern.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the statement to Room's pool after the cursor has been closed.
      _statement.release();
    }
  }
}
