/*
 * Room data-access interface for the programs table, used to fetch, insert, update and delete
 * program rows. Rows are looked up by time window, channel key, epgId or whether a PVR id is set,
 * and nearly every list query is sorted by start time.
 */
package cz.o2.o2tv.core.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cz.o2.o2tv.core.models.unity.Program;

import java.util.List;

@Dao
public interface ProgramDao {

    @Query("SELECT * FROM programs WHERE pvrProgramId NOT NULL ORDER BY start")
    List<Program> getPvrPrograms();

    /**
     * An empty ids list returns only the rows with a PVR id.
     */
    @Query("SELECT * FROM programs WHERE pvrProgramId NOT NULL OR epgId IN (:ids) ORDER BY start")
    List<Program> getProgramsByEpgIdsOrPvr(List<Long> ids);

    /**
     * Both bounds are inclusive, so when one program ends and the next starts at currentTimeMs,
     * the earlier start wins.
     */
    @Query("SELECT * FROM programs WHERE start <= :currentTimeMs AND " +
            "      end >= :currentTimeMs AND " +
            "      channelKey = :channelKey ORDER BY start LIMIT 1")
    Program getCurrentProgram(String channelKey, long currentTimeMs);

    @Query("SELECT * FROM programs WHERE start >= :endTimeOfCurrentMS AND " +
            "      channelKey = :channelKey ORDER BY start ASC LIMIT 1")
    Program getNextProgram(String channelKey, long endTimeOfCurrentMS);

    /**
     * A row whose key already exists is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPrograms(List<Program> programs);

    @Update
    void updatePrograms(List<Program> programs);

    @Update
    void updateProgram(Program program);

    /**
     * Only the start is bounded, so a program that overruns end still appears. LIKE lets
     * channelKey be a wildcard pattern.
     */
    @Query("SELECT * FROM programs WHERE start >= :start AND " +
            "      start <= :end AND " +
            "      channelKey LIKE :channelKey ORDER BY start")
    LiveData<List<Program>> observeProgramsInRange(String channelKey, long start, long end);

    @Query("SELECT * FROM programs WHERE epgId = :epgId LIMIT 1")
    Program getProgramByEpgId(long epgId);

    /**
     * Unlike observeProgramsInRange, this returns only programs lying wholly inside the window.
     */
    @Query("SELECT * FROM programs WHERE start >= :start AND " +
            "      end <= :end AND " +
            "      channelKey IN (:channelKeys)" +
            "ORDER BY start")
    List<Program> getProgramsInRangeForChannels(List<String> channelKeys, long start, long end);

    @Query("DELETE FROM programs WHERE start >= :start AND " +
            "      end <= :end AND " +
            "      channelKey IN (:channelKeys)")
    void deleteProgramsInRangeForChannels(long start, long end, List<String> channelKeys);

    /**
     * A program straddling either boundary is deleted too.
     */
    @Query("DELETE FROM programs WHERE start < :start OR " +
            "      end > :end")
    void deleteProgramsOutsideRange(long start, long end);
}
