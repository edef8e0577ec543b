/*
 * Stores and reads TV programme rows in the SQLite table `programs`, copying each row into a
 * Program and back, on top of the RoomDatabase given to the constructor. Writes go through three
 * helpers built once in the constructor: an insert adapter, an update adapter and a shared delete
 * statement. Queries that take a list use an IN clause, so their SQL is assembled on each call.
 * Every write runs inside a transaction that commits only if setTransactionSuccessful is reached
 * before endTransaction. Reads copy cursor rows column by column into new Program objects, and one
 * query returns LiveData that runs again whenever the table changes.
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
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cz.o2.o2tv.core.models.unity.Program;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared with raw types, so passing Program lists to them raises
 * unchecked warnings, which this annotation silences.
 */
@SuppressWarnings("unchecked")
public final class ProgramDao_Impl implements ProgramDao {
    /**
     * Every query, statement and transaction here runs against this database; it also supplies the
     * executor and the invalidation tracker for the LiveData query.
     */
    private final RoomDatabase database;

    /**
     * Writes Program objects with INSERT OR REPLACE; insertPrograms uses it for whole lists.
     */
    private final EntityInsertionAdapter programInsertionAdapter;

    /**
     * Binds a Program into an UPDATE keyed on its epgId; both updatePrograms and updateProgram use
     * it.
     */
    private final EntityDeletionOrUpdateAdapter programUpdateAdapter;

    /**
     * A reusable compiled DELETE whose SQL never changes; deleteProgramsOutsideRange borrows it
     * and hands it back on each call.
     */
    private final SharedSQLiteStatement deleteProgramsStatement;

    /**
     * Builds the three write helpers once, all tied to the same database, so later calls only bind
     * values and execute.
     */
    public ProgramDao_Impl(RoomDatabase database) {
        this.database = database;
        // The adapter compiles the SQL from createQuery and calls bind once for each entity it
        // writes.
        this.programInsertionAdapter = new EntityInsertionAdapter<Program>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row that collides with an existing key is removed and the new
                // one written in its place, so inserting a program again refreshes it instead of
                // failing. The ten columns must stay in the order that bind fills positions 1 to
                // 10.
                return "INSERT OR REPLACE INTO `programs`(`epgId`,`channelKey`,`start`,`end`,`pvrProgramId`,`npvr`,`timeShift`,`name`,`availableTo`,`multi`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 10 in the column order of createQuery. Nullable reference
            // fields become SQL NULL, and booleans become 1 or 0.
            @Override
            public void bind(SupportSQLiteStatement stmt, Program value) {
                stmt.bindLong(1, value.getEpgId());

                // An absent channel key is stored as SQL NULL rather than as a string.
                if (value.getChannelKey() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getChannelKey());
                }

                stmt.bindLong(3, value.getStart());

                stmt.bindLong(4, value.getEnd());

                // pvrProgramId is a boxed value that may be null; getPvrPrograms and
                // getProgramsByEpgIdsOrPvr select on this column being NOT NULL, so a null here
                // keeps the row out of those results.
                if (value.getPvrProgramId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getPvrProgramId());
                }
                final int _tmpNpvr;
                // SQLite has no boolean type, so true is stored as 1 and false as 0; the read code
                // turns any nonzero value back into true.
                _tmpNpvr = value.getNpvr() ? 1 : 0;
                stmt.bindLong(6, _tmpNpvr);

                final int _tmpTimeShift;
                _tmpTimeShift = value.getTimeShift() ? 1 : 0;
                stmt.bindLong(7, _tmpTimeShift);

                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }

                stmt.bindLong(9, value.getAvailableTo());

                final int _tmpMulti;
                _tmpMulti = value.getMulti() ? 1 : 0;
                stmt.bindLong(10, _tmpMulti);
            }
        };
        this.programUpdateAdapter = new EntityDeletionOrUpdateAdapter<Program>(database) {
            @Override
            public String createQuery() {
                // The WHERE clause needs the epgId a second time, so the statement has eleven
                // placeholders although the table has ten columns. OR ABORT makes a constraint
                // violation raise an error and undo this statement's changes. A Program whose
                // epgId matches no row changes nothing.
                return "UPDATE OR ABORT `programs` SET `epgId` = ?,`channelKey` = ?,`start` = ?,`end` = ?,`pvrProgramId` = ?,`npvr` = ?,`timeShift` = ?,`name` = ?,`availableTo` = ?,`multi` = ? WHERE `epgId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Program value) {
                // Positions 1 to 10 mirror the insert binding; epgId is set to its own value, so
                // the key column keeps its value.
                stmt.bindLong(1, value.getEpgId());

                if (value.getChannelKey() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getChannelKey());
                }

                stmt.bindLong(3, value.getStart());

                stmt.bindLong(4, value.getEnd());

                if (value.getPvrProgramId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getPvrProgramId());
                }
                final int _tmpNpvr;
                _tmpNpvr = value.getNpvr() ? 1 : 0;
                stmt.bindLong(6, _tmpNpvr);

                final int _tmpTimeShift;
                _tmpTimeShift = value.getTimeShift() ? 1 : 0;
                stmt.bindLong(7, _tmpTimeShift);

                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }

                stmt.bindLong(9, value.getAvailableTo());

                final int _tmpMulti;
                _tmpMulti = value.getMulti() ? 1 : 0;
                stmt.bindLong(10, _tmpMulti);

                // Position 11 is the WHERE key and takes the same epgId as position 1, so an
                // update can only rewrite the row it finds and never moves it to another key.
                stmt.bindLong(11, value.getEpgId());
            }
        };
        // Only the two bound times differ between calls, so one compiled statement is kept and
        // reused.
        this.deleteProgramsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every program that begins before the first bound time or ends after the
                // second. With 100 and 200, a program running 90–150 goes because it starts early,
                // 120–210 goes because it ends late, and 120–180 stays. Both tests are strict, so
                // a start of exactly 100 or an end of exactly 200 is kept.
                return "DELETE FROM programs WHERE start < ? OR       end > ?";
            }
        };
    }

    @Override
    public void insertPrograms(List<Program> programs) {
        // Wrapping the insert in one transaction makes the batch all-or-nothing: if any row
        // throws, endTransaction runs without the success flag and every row of this call rolls
        // back.
        this.database.beginTransaction();
        try {
            // Runs the compiled insert once per list element; an empty list writes nothing but
            // still opens and commits a transaction.
            this.programInsertionAdapter.insert(programs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Program> getProgramsByEpgIdsOrPvr(List<Long> epgIds) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects every programme that has a recording id, together with those whose epgId is in
        // the list. Because both tests sit in one WHERE joined by OR, a row matching both is
        // returned once, and results come earliest start first.
        _stringBuilder.append("SELECT * FROM programs WHERE pvrProgramId NOT NULL OR epgId IN (");
        final int _inputSize = epgIds.size();
        // Writes one placeholder per list element, separated by commas; three ids give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY start");
        final String _sql = _stringBuilder.toString();
        // The ids are the only bound values, so the argument count equals the list size.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // SQLite argument positions start at 1, so the ids fill positions 1 to n in list order.
        int _argIndex = 1;
        for (Long _item : epgIds) {
            // A null element binds NULL, and NULL never equals an epgId under IN, so that element
            // matches nothing while the other ids still work.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The cursor and the pooled query are both released in finally, even if mapping a row
        // throws.
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Column positions are looked up by name once before the loop; if a column is missing,
            // getColumnIndexOrThrow fails at once instead of on each row.
            final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
            final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
            final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
            final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
            // The list is sized to the cursor's row count, so it never has to grow while rows are
            // added.
            final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Program _program;
                _program = new Program();
                final long _tmpEpgId;
                _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                _program.setEpgId(_tmpEpgId);
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                _program.setChannelKey(_tmpChannelKey);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _program.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _program.setEnd(_tmpEnd);
                // The column is checked for NULL before reading, so a missing recording id stays a
                // null Integer instead of turning into 0.
                final Integer _tmpPvrProgramId;
                if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                    _tmpPvrProgramId = null;
                } else {
                    _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                }
                _program.setPvrProgramId(_tmpPvrProgramId);
                final boolean _tmpNpvr;
                final int _tmpNpvrInt;
                _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                // Any nonzero value counts as true, which matches the 1/0 written by the adapters.
                _tmpNpvr = _tmpNpvrInt != 0;
                _program.setNpvr(_tmpNpvr);
                final boolean _tmpTimeShift;
                final int _tmpTimeShiftInt;
                _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                _tmpTimeShift = _tmpTimeShiftInt != 0;
                _program.setTimeShift(_tmpTimeShift);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _program.setName(_tmpName);
                final long _tmpAvailableTo;
                _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                _program.setAvailableTo(_tmpAvailableTo);
                final boolean _tmpMulti;
                final int _tmpMultiInt;
                _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                _tmpMulti = _tmpMultiInt != 0;
                _program.setMulti(_tmpMulti);
                _result.add(_program);
            }
            return _result;
        } finally {
            // The cursor is closed first; then the query object goes back to Room's pool and must
            // not be used after this.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteProgramsOutsideRange(long rangeStart, long rangeEnd) {
        // Borrows the shared compiled DELETE; the release in finally hands it back so the next
        // call can reuse it.
        final SupportSQLiteStatement _stmt = this.deleteProgramsStatement.acquire();
        this.database.beginTransaction();
        try {
            int _argIndex = 1;
            // Position 1 is the lower bound, tested with start <, and position 2 is the upper
            // bound, tested with end >.
            _stmt.bindLong(_argIndex, rangeStart);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, rangeEnd);
            // The number of deleted rows is not used.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement is released after the transaction ends, on failure as well, so it
            // never stays borrowed.
            this.deleteProgramsStatement.release(_stmt);
        }
    }

    /**
     * Returns all programmes with a recording id, whatever their channel or time, earliest start
     * first.
     */
    @Override
    public List<Program> getPvrPrograms() {
        // The query has no placeholders, so it is acquired with zero arguments.
        final String _sql = "SELECT * FROM programs WHERE pvrProgramId NOT NULL ORDER BY start";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
            final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
            final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
            final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
            // An empty table or no recorded programmes gives an empty list, never null.
            final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Program _item;
                _item = new Program();
                final long _tmpEpgId;
                _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                _item.setEpgId(_tmpEpgId);
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                _item.setChannelKey(_tmpChannelKey);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _item.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _item.setEnd(_tmpEnd);
                final Integer _tmpPvrProgramId;
                // The same NULL check as the other readers keeps "no recording" separate from an
                // id of 0.
                if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                    _tmpPvrProgramId = null;
                } else {
                    _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                }
                _item.setPvrProgramId(_tmpPvrProgramId);
                final boolean _tmpNpvr;
                final int _tmpNpvrInt;
                _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                _tmpNpvr = _tmpNpvrInt != 0;
                _item.setNpvr(_tmpNpvr);
                final boolean _tmpTimeShift;
                final int _tmpTimeShiftInt;
                _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                _tmpTimeShift = _tmpTimeShiftInt != 0;
                _item.setTimeShift(_tmpTimeShift);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final long _tmpAvailableTo;
                _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                _item.setAvailableTo(_tmpAvailableTo);
                final boolean _tmpMulti;
                final int _tmpMultiInt;
                _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                _tmpMulti = _tmpMultiInt != 0;
                _item.setMulti(_tmpMulti);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup runs in finally, so an exception while mapping still frees the cursor and
            // the pooled query.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Updates each listed Program by its epgId within one transaction, so either every matching
     * row changes or, on an exception, none do.
     */
    @Override
    public void updatePrograms(List<Program> programs) {
        this.database.beginTransaction();
        try {
            // Binds and executes the update once per element; elements with no matching row change
            // nothing and do not stop the rest.
            this.programUpdateAdapter.handleMultiple(programs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Program>> observeProgramsInRange(String channelKey, long timeStart,
            long timeEnd) {
        // Matches programmes whose start lies in [timeStart, timeEnd], both ends inclusive, and
        // leaves out one that began earlier but is still running. With 100 and 200, starts at 100
        // and 200 match, while a start of 90 does not even if it ends at 150. channelKey is
        // compared with LIKE, so % and _ in the key act as wildcards and ASCII letters match
        // without regard to case.
        final String _sql = "SELECT * FROM programs WHERE start >= ? AND       start <= ? AND       channelKey LIKE ? ORDER BY start";
        // Arguments are bound once here, and the same statement runs on every recompute, so the
        // channel and times stay fixed for the life of the returned LiveData.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeStart);
        _argIndex = 2;
        _statement.bindLong(_argIndex, timeEnd);
        _argIndex = 3;
        if (channelKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelKey);
        }
        // compute runs on the database's query executor rather than the caller's thread, and the
        // LiveData emits the list each time it finishes.
        return new ComputableLiveData<List<Program>>(database.getQueryExecutor())  {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Program> compute() {
                // The observer is created and registered only on the first compute; later
                // recomputes reuse it, so each LiveData registers once.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("programs") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any change to the programs table marks the data stale, so
                            // ComputableLiveData schedules compute again and emits a fresh list.
                            invalidate();
                        }
                    };
                    // The tracker holds this observer only weakly, so the _observer field is what
                    // keeps it reachable while this object lives.
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                // No transaction is opened here; each compute reads whatever rows are current.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
                    final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
                    final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
                    final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
                    final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
                    final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
                    final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
                    final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
                    // A query with no matches emits an empty list, not null.
                    final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Program _item;
                        _item = new Program();
                        final long _tmpEpgId;
                        _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                        _item.setEpgId(_tmpEpgId);
                        final String _tmpChannelKey;
                        _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                        _item.setChannelKey(_tmpChannelKey);
                        final long _tmpStart;
                        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                        _item.setStart(_tmpStart);
                        final long _tmpEnd;
                        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                        _item.setEnd(_tmpEnd);
                        final Integer _tmpPvrProgramId;
                        if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                            _tmpPvrProgramId = null;
                        } else {
                            _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                        }
                        _item.setPvrProgramId(_tmpPvrProgramId);
                        final boolean _tmpNpvr;
                        final int _tmpNpvrInt;
                        _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                        _tmpNpvr = _tmpNpvrInt != 0;
                        _item.setNpvr(_tmpNpvr);
                        final boolean _tmpTimeShift;
                        final int _tmpTimeShiftInt;
                        _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                        _tmpTimeShift = _tmpTimeShiftInt != 0;
                        _item.setTimeShift(_tmpTimeShift);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final long _tmpAvailableTo;
                        _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                        _item.setAvailableTo(_tmpAvailableTo);
                        final boolean _tmpMulti;
                        final int _tmpMultiInt;
                        _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                        _tmpMulti = _tmpMultiInt != 0;
                        _item.setMulti(_tmpMulti);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; _statement stays bound because the next
                    // recompute needs it.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is handed back only when this object is garbage-collected,
                // because every compute reuses it until then.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Deletes programmes on the listed channels that lie wholly inside the time window.
     */
    @Override
    public void deleteProgramsInRangeForChannels(long startAt, long endAt, List<String> channels) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // A row is deleted only if it starts on or after startAt and ends on or before endAt. With
        // 100 and 200, a programme running 100–200 is deleted, while 90–150 and 150–210 are kept.
        _stringBuilder.append("DELETE FROM programs WHERE start >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND       end <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND       channelKey IN (");
        final int _inputSize = channels.size();
        // The number of placeholders depends on the list length, so this statement is compiled on
        // every call instead of being kept like the fixed DELETE.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startAt);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endAt);
        // Channels are bound from position 3 onward, after the two times; two channels use
        // positions 3 and 4.
        _argIndex = 3;
        for (String _item : channels) {
            // A null channel binds NULL, which IN never matches, so it deletes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Binding happens before the transaction; only the execute runs inside it, and it commits
        // when execute returns without throwing.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the programme airing at currentTime on the channel, or null if none covers it.
     */
    @Override
    public Program getCurrentProgram(String channelKey, long currentTime) {
        // A programme is current when start <= t <= end, both inclusive. If one programme ends at
        // 1000 and the next starts at 1000, both match at t = 1000, and ORDER BY start with LIMIT
        // 1 picks the earlier one, the one that is ending. The channel is compared with =, unlike
        // the LIKE in observeProgramsInRange.
        final String _sql = "SELECT * FROM programs WHERE start <= ? AND       end >= ? AND       channelKey = ? ORDER BY start LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // The same time fills both the start and the end test.
        _statement.bindLong(_argIndex, currentTime);
        _argIndex = 2;
        _statement.bindLong(_argIndex, currentTime);
        _argIndex = 3;
        // A null channel binds NULL, and = NULL is never true, so the method then returns null.
        if (channelKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelKey);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
            final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
            final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
            final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
            final Program _result;
            // moveToFirst is false on an empty cursor, and the method then returns null instead of
            // throwing, so callers must handle the case of no current programme.
            if (_cursor.moveToFirst()) {
                _result = new Program();
                final long _tmpEpgId;
                _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                _result.setEpgId(_tmpEpgId);
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                _result.setChannelKey(_tmpChannelKey);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _result.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _result.setEnd(_tmpEnd);
                final Integer _tmpPvrProgramId;
                if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                    _tmpPvrProgramId = null;
                } else {
                    _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                }
                _result.setPvrProgramId(_tmpPvrProgramId);
                final boolean _tmpNpvr;
                final int _tmpNpvrInt;
                _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                _tmpNpvr = _tmpNpvrInt != 0;
                _result.setNpvr(_tmpNpvr);
                final boolean _tmpTimeShift;
                final int _tmpTimeShiftInt;
                _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                _tmpTimeShift = _tmpTimeShiftInt != 0;
                _result.setTimeShift(_tmpTimeShift);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final long _tmpAvailableTo;
                _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                _result.setAvailableTo(_tmpAvailableTo);
                final boolean _tmpMulti;
                final int _tmpMultiInt;
                _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                _tmpMulti = _tmpMultiInt != 0;
                _result.setMulti(_tmpMulti);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns programmes on the given channels that lie fully inside [timeStart, timeEnd], ordered
     * by start.
     */
    @Override
    public List<Program> getProgramsInRangeForChannels(List<String> channels, long timeStart,
            long timeEnd) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // A programme that crosses either edge of the window is excluded: with 100 and 200,
        // 100–200 matches, but 90–120 and 180–210 do not.
        _stringBuilder.append("SELECT * FROM programs WHERE start >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND       end <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND       channelKey IN (");
        final int _inputSize = channels.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("ORDER BY start");
        final String _sql = _stringBuilder.toString();
        // Two time arguments plus one per channel; three channels give five bindings.
        final int _argCount = 2 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeStart);
        _argIndex = 2;
        _statement.bindLong(_argIndex, timeEnd);
        _argIndex = 3;
        // Channel values follow the two times, in list order; a null element binds NULL and
        // matches no row.
        for (String _item : channels) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
            final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
            final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
            final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
            // No matching rows, or no channels that match, give an empty list.
            final List<Program> _result = new ArrayList<Program>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Program _program;
                _program = new Program();
                final long _tmpEpgId;
                _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                _program.setEpgId(_tmpEpgId);
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                _program.setChannelKey(_tmpChannelKey);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _program.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _program.setEnd(_tmpEnd);
                final Integer _tmpPvrProgramId;
                if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                    _tmpPvrProgramId = null;
                } else {
                    _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                }
                _program.setPvrProgramId(_tmpPvrProgramId);
                final boolean _tmpNpvr;
                final int _tmpNpvrInt;
                _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                _tmpNpvr = _tmpNpvrInt != 0;
                _program.setNpvr(_tmpNpvr);
                final boolean _tmpTimeShift;
                final int _tmpTimeShiftInt;
                _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                _tmpTimeShift = _tmpTimeShiftInt != 0;
                _program.setTimeShift(_tmpTimeShift);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _program.setName(_tmpName);
                final long _tmpAvailableTo;
                _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                _program.setAvailableTo(_tmpAvailableTo);
                final boolean _tmpMulti;
                final int _tmpMultiInt;
                _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                _tmpMulti = _tmpMultiInt != 0;
                _program.setMulti(_tmpMulti);
                _result.add(_program);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds the first programme on a channel that starts at or after the given time.
     */
    @Override
    public Program getNextProgram(String channelKey, long greaterOrEqualTime) {
        // A start equal to the time counts, so passing a programme's own start returns that
        // programme rather than the next one. With starts at 100 and 200, a time of 150 gives the
        // 200 programme, and so does a time of 200.
        final String _sql = "SELECT * FROM programs WHERE start >= ? AND       channelKey = ? ORDER BY start ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, greaterOrEqualTime);
        _argIndex = 2;
        // A null channel binds NULL, which = never matches, so the result is null.
        if (channelKey == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, channelKey);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
            final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
            final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
            final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
            final Program _result;
            // When no later programme exists on the channel, the cursor is empty and null is
            // returned.
            if (_cursor.moveToFirst()) {
                _result = new Program();
                final long _tmpEpgId;
                _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                _result.setEpgId(_tmpEpgId);
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                _result.setChannelKey(_tmpChannelKey);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _result.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _result.setEnd(_tmpEnd);
                final Integer _tmpPvrProgramId;
                if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                    _tmpPvrProgramId = null;
                } else {
                    _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                }
                _result.setPvrProgramId(_tmpPvrProgramId);
                final boolean _tmpNpvr;
                final int _tmpNpvrInt;
                _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                _tmpNpvr = _tmpNpvrInt != 0;
                _result.setNpvr(_tmpNpvr);
                final boolean _tmpTimeShift;
                final int _tmpTimeShiftInt;
                _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                _tmpTimeShift = _tmpTimeShiftInt != 0;
                _result.setTimeShift(_tmpTimeShift);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final long _tmpAvailableTo;
                _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                _result.setAvailableTo(_tmpAvailableTo);
                final boolean _tmpMulti;
                final int _tmpMultiInt;
                _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                _tmpMulti = _tmpMultiInt != 0;
                _result.setMulti(_tmpMulti);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one programme by its epgId, or returns null if there is none.
     */
    @Override
    public Program getProgramByEpgId(long epgId) {
        // LIMIT 1 lets SQLite stop at the first match.
        final String _sql = "SELECT * FROM programs WHERE epgId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, epgId);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epgId");
            final int _cursorIndexOfChannelKey = _cursor.getColumnIndexOrThrow("channelKey");
            final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
            final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
            final int _cursorIndexOfPvrProgramId = _cursor.getColumnIndexOrThrow("pvrProgramId");
            final int _cursorIndexOfNpvr = _cursor.getColumnIndexOrThrow("npvr");
            final int _cursorIndexOfTimeShift = _cursor.getColumnIndexOrThrow("timeShift");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfAvailableTo = _cursor.getColumnIndexOrThrow("availableTo");
            final int _cursorIndexOfMulti = _cursor.getColumnIndexOrThrow("multi");
            final Program _result;
            // An unknown epgId leaves the cursor empty, and the method returns null.
            if (_cursor.moveToFirst()) {
                _result = new Program();
                final long _tmpEpgId;
                _tmpEpgId = _cursor.getLong(_cursorIndexOfEpgId);
                _result.setEpgId(_tmpEpgId);
                final String _tmpChannelKey;
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannelKey);
                _result.setChannelKey(_tmpChannelKey);
                final long _tmpStart;
                _tmpStart = _cursor.getLong(_cursorIndexOfStart);
                _result.setStart(_tmpStart);
                final long _tmpEnd;
                _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
                _result.setEnd(_tmpEnd);
                final Integer _tmpPvrProgramId;
                if (_cursor.isNull(_cursorIndexOfPvrProgramId)) {
                    _tmpPvrProgramId = null;
                } else {
                    _tmpPvrProgramId = _cursor.getInt(_cursorIndexOfPvrProgramId);
                }
                _result.setPvrProgramId(_tmpPvrProgramId);
                final boolean _tmpNpvr;
                final int _tmpNpvrInt;
                _tmpNpvrInt = _cursor.getInt(_cursorIndexOfNpvr);
                _tmpNpvr = _tmpNpvrInt != 0;
                _result.setNpvr(_tmpNpvr);
                final boolean _tmpTimeShift;
                final int _tmpTimeShiftInt;
                _tmpTimeShiftInt = _cursor.getInt(_cursorIndexOfTimeShift);
                _tmpTimeShift = _tmpTimeShiftInt != 0;
                _result.setTimeShift(_tmpTimeShift);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final long _tmpAvailableTo;
                _tmpAvailableTo = _cursor.getLong(_cursorIndexOfAvailableTo);
                _result.setAvailableTo(_tmpAvailableTo);
                final boolean _tmpMulti;
                final int _tmpMultiInt;
                _tmpMultiInt = _cursor.getInt(_cursorIndexOfMulti);
                _tmpMulti = _tmpMultiInt != 0;
                _result.setMulti(_tmpMulti);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Updates a single programme by its epgId inside its own transaction.
     */
    @Override
    public void updateProgram(Program program) {
        this.database.beginTransaction();
        try {
            // Binds the Program through the update adapter and executes once; an epgId with no row
            // changes nothing and raises no error.
            this.programUpdateAdapter.handle(program);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
