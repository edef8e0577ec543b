/*
 * Fills or refreshes the local EPG database as a WorkManager worker. doWork does a full load when
 * no channel-day update rows are stored yet, and otherwise does an incremental update. The
 * incremental update compares each server channel-day change stamp with the stored one and reloads
 * only the stale days. Both paths cover the days from startDate to endDate. On success they record
 * the run time in LastUpdatePrefs, and the worker then starts UserChannelService. Any exception
 * thrown anywhere in the run turns into Result.failure.
 */
package cz.o2.o2tv.core.workers

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import androidx.work.Worker
import androidx.work.WorkerParameters
import config.AppConfig
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.User
import cz.o2.o2tv.core.models.database.DbChannelUpdateInfo
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelDayUpdated
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.mediator.requests.GetOttChannelsRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetNanguChannelsRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetSubscribedConfigurationRequest
import cz.o2.o2tv.core.rest.unity.requests.GetChannelsWithLiveRequest
import cz.o2.o2tv.core.rest.unity.requests.GetEpgRequest
import cz.o2.o2tv.core.rest.unity.requests.GetEpgValidFromRequest
import cz.o2.o2tv.core.rest.unity.requests.GetValidityRequest
import cz.o2.o2tv.core.rest.unity.responses.GetEpgResponse
import cz.o2.o2tv.core.rest.unity.responses.GetEpgValidFromResponse
import cz.o2.o2tv.core.rest.unity.responses.GetValidFromResponse
import cz.o2.o2tv.core.rest.unity.responses.ListResponse
import cz.o2.o2tv.core.services.UserChannelService
import dao.ChannelDao
import dao.ChannelUpdateDao
import dao.ProgramDao
import logging.Logger
import util.DateUtils
import java.util.Calendar
import java.util.Date

class UpdateEpgWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    /**
     * Shared by every worker instance. The lateinit prefs must be set through init before either
     * accessor runs. Each worker's constructor does this, so doWork can rely on it.
     */
    object LastUpdatePrefs {
        private lateinit var prefs: SharedPreferences

        internal fun init(context: Context) {
            prefs = context.applicationContext
                    .getSharedPreferences("UPDATE_EPG_SHARED_PREFERENCES", Context.MODE_PRIVATE)
        }

        /**
         * Holds the epoch millis of the last run in which every requested day loaded. It reads 0
         * before the first such run.
         */
        @Synchronized
        internal fun getLastSuccessfulUpdate(): Long {
            return prefs.getLong("LAST_SUCCESSFUL_UPDATE", 0)
        }

        @Synchronized
        internal fun setLastSuccessfulUpdate(lastUpdate: Long) {
            prefs.edit().putLong("LAST_SUCCESSFUL_UPDATE", lastUpdate).apply()
        }
    }

    /**
     * This runs on every worker construction. Using the application context keeps the singleton
     * from holding on to a short-lived context.
     */
    init {
        LastUpdatePrefs.init(ctx)
    }

    private val context = ctx
    /**
     * The lazy delegates open the database and DAOs on first use inside doWork, which runs on the
     * worker thread, and not during construction.
     */
    private val database: AppDatabase by lazy { AppDatabase.getInstance(context) }
    private val channelDao: ChannelDao by lazy { ChannelDao.getInstance(database) }
    private val programDao: ProgramDao by lazy { ProgramDao.getInstance(database) }
    private val channelUpdateDao: ChannelUpdateDao by lazy { ChannelUpdateDao.getInstance(database) }

    /**
     * Each run computes these once and caches them. The day list and the delete ranges in
     * saveUpdate therefore share one window, even if the run crosses midnight.
     */
    private val startDate: Date by lazy(StartDateProvider)
    private val endDate: Date by lazy(EndDateProvider)

    // One timestamp per day from startDate to endDate, today's day first
    private val dayTimestamps: List<Long> by lazy {
        // The loop works on a copy because addInPlace mutates its argument and would otherwise
        // move startDate. With the default providers the inclusive loop yields 16 days: seven
        // before today, today, and eight after.
        val date = Date(startDate.time)
        val timestamps = mutableListOf<Long>()
        while (date <= endDate) {
            timestamps.add(date.time)
            DateUtils.addInPlace(date, Calendar.DATE, 1)
        }
        // NowFirstComparator ranks false before true, and the sort is stable. For example, [d-7 …
        // d+8] becomes [d, d-7, …, d-1, d+1, …, d+8], so today loads first.
        timestamps.sortedWith(NowFirstComparator(DateUtils.truncateToDay(Date()).time))
    }

    private fun getChannelsWithLive(): List<ChannelWithLive> {
        val response: ListResponse<ChannelWithLive>? =
                GetChannelsWithLiveRequest(true).execute().success
        // A null response or a null result throws. The exception is not caught here and fails the
        // whole run through doWork's runCatching.
        return response?.result ?: throw IllegalStateException("Empty channels with live")
    }

    private fun getChannelDays(): List<ChannelDayUpdated> {
        val response: GetEpgValidFromResponse? =
                GetEpgValidFromRequest().execute().success
        return response?.channelDays ?: throw IllegalStateException("Empty channel days!")
    }

    private fun loadEpg(
            timestamp: Long,
            programs: MutableSet<Program>,
            channelDays: MutableSet<DbChannelUpdateInfo>
    ): Boolean {
        // Only ApiException and IllegalStateException are turned into false. Any other exception
        // propagates out of the worker.
        val epgResult = try {
            GetEpgRequest(timestamp).execute()
        } catch (e: ApiException) {
            Logger.warn("Api exception $e")
            return false
        } catch (e: IllegalStateException) {
            Logger.warn("Request is invalid $e")
            return false
        }
        val epgData: GetEpgResponse? = epgResult.success
        if (!epgResult.isSuccess || epgData == null) {
            Logger.warn("response is not successful")
            return false
        }

        // Each channel in the day's response adds an update-info row stamped with the current
        // time. It also adds its programs, copied with that channel's key. The sets merge entries
        // that compare equal.
        for (channelPrograms in epgData.epg.items) {
            val channel = channelPrograms.channel
            channelDays.add(
                    DbChannelUpdateInfo(
                            channel.channelKey,
                            timestamp,
                            System.currentTimeMillis()
                    )
            )
            programs.addAll(channelPrograms.programs.map {
                it.copy(channelKey = channel.channelKey)
            })
        }
        return true
    }

    @WorkerThread
    private fun syncConfigurations() {
        // Failures here are only logged, so the EPG update still continues after a failed
        // configuration sync.
        try {
            if (User.isLogged) {
                GetSubscribedConfigurationRequest().execute()
            }
            if (AppConfig.isInLiveTvMode()) {
                GetOttChannelsRequest().execute()
            } else {
                GetNanguChannelsRequest().execute()
            }
        } catch (e: Exception) {
            Logger.warn("Api exception $e")
        }
    }

    private fun hasNewerData(lastUpdate: Long): Boolean {
        val response: GetValidFromResponse? = GetValidityRequest().execute().success
        // A missing response or validFrom becomes -1, which is never newer. For example, with
        // lastUpdate at its default of 0, -1 > 0 is false and no update happens.
        return (response?.validFrom ?: -1) > lastUpdate
    }

    private fun initEpg(): Boolean {
        var success = true

        val startTime = System.currentTimeMillis()

        // A live entry with a null channel throws here and fails the run.
        val channels: List<Channel> = getChannelsWithLive().map { it.channel!! }.toList()
        var globalProgramCount = 0
        // Each day is saved in its own transaction, so a day that fails to load leaves the days
        // already saved intact and only clears success.
        dayTimestamps.forEach { timestamp ->
            val programs = mutableSetOf<Program>()
            val channelUpdateInfoItems = mutableSetOf<DbChannelUpdateInfo>()

            if (loadEpg(timestamp, programs, channelUpdateInfoItems)) {
                globalProgramCount += programs.size
                database.runInTransaction {
                    saveInitialData(programs, channelUpdateInfoItems)
                }
            } else {
                success = false
            }
        }

        // The channels are inserted once, after all the days, outside any transaction.
        channelDao.insert(channels.toList())
        val end = System.currentTimeMillis()
        Logger.info("Load init EPG end with ${channels.size} channels and $globalProgramCount programs in ${end - startTime} millis")
        return success
    }

    private fun saveInitialData(
            programs: MutableSet<Program>,
            channelUpdateInfoItems: MutableSet<DbChannelUpdateInfo>
    ) {
        programDao.insert(programs.toList())
        channelUpdateDao.insert(channelUpdateInfoItems.toList())
    }

    private fun updateEpg(readyChannelDays: List<DbChannelUpdateInfo>): Boolean {
        var success = true

        val lastUpdate = LastUpdatePrefs.getLastSuccessfulUpdate()
        // Returning false keeps the stored timestamp unchanged. doWork still reports
        // Result.success.
        if (!hasNewerData(lastUpdate)) {
            Logger.debug("No update needed now.")
            return false
        }

        syncConfigurations()

        val channels = mutableSetOf<Channel>()
        val programs = mutableSetOf<Program>()
        val channelUpdateInfoItems = mutableSetOf<DbChannelUpdateInfo>()

        // A value of 0 marks a channel day that has to be reloaded
        val updateMap: MutableMap<Pair<String, Long>, Long> = mutableMapOf()
        val channelsWithLive = getChannelsWithLive()
        channelsWithLive
                .forEach {
                    it.channel?.let { channel -> channels.add(channel) }

                    // Every live channel is seeded as stale for every day. For example, 100
                    // channels over 16 days give 1600 keys at 0.
                    dayTimestamps.forEach { timestamp ->
                        updateMap[it.channel!!.channelKey to timestamp] = 0L
                    }
                }

        readyChannelDays
                .forEach {
                    // Stored update times overwrite the seeds. Stored rows for channels or days
                    // outside the live set add extra keys.
                    updateMap[it.channelKey to it.date] = it.updated
                }

        getChannelDays().forEach {
            val channelDayTimestamp = it.date
            it.channelUpdates.forEach {
                val pair = (it.channelKey to channelDayTimestamp)

                // A server stamp newer than the stored one marks the pair for reload. For example,
                // stored 1000 and server 1200 becomes 0. An unknown pair counts as 0, so any
                // positive stamp adds it as stale.
                if (it.updated > (updateMap[pair] ?: 0L)) {
                    updateMap[pair] = 0L
                }
            }
        }

        // This produces a map from day timestamp to the stale channel keys of that day. The
        // request fetches a whole day, because GetEpgRequest takes only the timestamp.
        val requestMap = updateMap.filterValues { it == 0L }
                .keys.groupBy({ it.second }, { it.first })

        val loadedDays = mutableSetOf<Long>()
        requestMap.keys.forEach { timestamp ->
            if (loadEpg(timestamp, programs, channelUpdateInfoItems)) loadedDays.add(timestamp) else success = false
        }

        // All deletes and inserts of the update happen in a single transaction.
        database.runInTransaction {
            // Only the days whose load succeeded are passed on for the per-day deletes.
            saveUpdate(requestMap.filterKeys { it in loadedDays }, programs, channels, channelUpdateInfoItems)
        }
        return success
    }

    private fun saveUpdate(
            requestMap: Map<Long, List<String>>,
            programs: MutableSet<Program>,
            channels: MutableSet<Channel>,
            channelUpdateInfoItems: MutableSet<DbChannelUpdateInfo>
    ) {
        programDao.delete(
                DateUtils.startOfDay(startDate).time,
                DateUtils.endOfDay(endDate).time
        )

        // For each reloaded day, this passes the day's timestamp, the same time one day later, and
        // that day's stale channel keys.
        requestMap.keys.forEach { timestamp ->
            val date = Date(timestamp)
            programDao.deleteAllAfter(
                    date.time,
                    DateUtils.add(date, Calendar.DATE, 1).time,
                    requestMap[timestamp].orEmpty()
            )
        }
        programDao.insert(programs.toList())
        // The channel table is replaced with the live channels gathered in updateEpg.
        channelDao.deleteAll()
        channelDao.insert(channels.toList())
        channelUpdateDao.deleteAll(
                DateUtils.startOfDay(startDate).time,
                DateUtils.endOfDay(endDate).time
        )
        channelUpdateDao.insert(
                channelUpdateInfoItems.toList()
        )
    }

    /**
     * Result.success is returned whenever nothing throws, even if some days failed to load.
     * UserChannelService starts only on runs that do not throw before reaching it.
     */
    override fun doWork(): Result = kotlin.runCatching {
        val readyChannelDays = channelUpdateDao.getAll()

        // An empty update table marks the first run, so the full load is used.
        val success: Boolean = if (readyChannelDays.isEmpty()) {
            Logger.debug("We have no data yet so we start to init our first data.")

            initEpg()
        } else {
            Logger.debug("We try to update the data when needed.")

            updateEpg(readyChannelDays)
        }

        // The timestamp advances only when every requested day loaded, which makes hasNewerData
        // compare against the last complete run.
        if (success) {
            LastUpdatePrefs.setLastSuccessfulUpdate(System.currentTimeMillis())
        }

        UserChannelService.start(context)
    }.fold(
            onSuccess = { Result.success() },
            onFailure = { Result.failure() }
    )

    companion object
}
