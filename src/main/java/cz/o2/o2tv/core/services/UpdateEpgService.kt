/*
 * Runs an IntentService that downloads EPG data over REST calls and stores channels, programs and
 * per-channel-day update records through repositories on the app database. Each start runs
 * onHandleIntent on the worker thread. With no stored update records it loads every day of the EPG
 * window from scratch; otherwise it compares stored and server update times and refetches only the
 * days that changed. Bound clients register through a Messenger whose handler shares the clients
 * list and the updating flag with the worker thread. Clients get start, end and refresh messages,
 * and UpdatePrefs keeps the time of the last successful run.
 */
package cz.o2.o2tv.core.services

import android.app.IntentService
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.extensions.DateUtilsKt
import cz.o2.o2tv.core.models.database.DbChannelUpdateInfo
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelDayUpdated
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository
import cz.o2.o2tv.carousel2.ChannelUpdateRepository
import cz.o2.o2tv.carousel2.ProgramRepository
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.unity.requests.GetChannelsWithLiveRequest
import cz.o2.o2tv.core.rest.unity.requests.GetEpgRequest
import cz.o2.o2tv.core.rest.unity.requests.GetEpgValidFromRequest
import cz.o2.o2tv.core.rest.unity.requests.GetValidityRequest
import java.util.Calendar.DAY_OF_MONTH
import java.util.Date

/**
 * Incrementally updates EPG data, monitors and accommodates for any data changes.
 */
class UpdateEpgService : IntentService(TAG) {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so client
     * messages are handled there while updates run on the IntentService worker thread; that is why
     * the clients list is locked on the service and updating is volatile.
     */
    private val messenger = Messenger(Handler(Handler.Callback { message ->
        when (message?.what) {
            MSG_REGISTER_CLIENT -> {
                synchronized(this@UpdateEpgService) { clients.add(message.replyTo) }
                // A newly registered client at once gets the current state: START if an update is
                // running, END otherwise.
                sendToClients(if (updating) MSG_LOAD_EPG_START else MSG_LOAD_EPG_END)
                true
            }

            // This branch returns the Boolean from remove, so an unknown replyTo reports the
            // message as unhandled.
            MSG_UNREGISTER_CLIENT -> {
                synchronized(this@UpdateEpgService) { clients.remove(message.replyTo) }
            }

            else -> false
        }
    }))

    private val mDatabase by lazy { AppDatabase.get(application) }

    private val mChannelsRepository by lazy { ChannelDatabaseRepository.getInstance(mDatabase) }

    private val mProgramsRepository by lazy { ProgramRepository.getInstance(mDatabase) }

    private val mChannelUpdateInfoRepository by lazy { ChannelUpdateRepository.getInstance(mDatabase) }

    /**
     * Lazy, so the window is fixed at first access for the life of this service instance, not
     * recomputed per intent.
     */
    private val mEpgStart by lazy { DateUtilsKt.withDecremented(DateUtilsKt.withClearTime(Date()), DAY_OF_MONTH, 7) }

    private val mEpgEnd by lazy { DateUtilsKt.withIncremented(DateUtilsKt.withClearTime(Date()), DAY_OF_MONTH, 8) }

    /**
     * One timestamp per day from mEpgStart to mEpgEnd inclusive; with seven days back and eight
     * ahead that is 16 entries. Each is used as a day key by loadEpg and by the update map in
     * updateChangedEpg.
     */
    private val mEpgRange: List<Long> by lazy {
        val result = ArrayList<Long>()
        // Copies mEpgStart because increment changes iter in place.
        val iter = Date(mEpgStart.time)
        while (iter <= mEpgEnd) {
            result.add(iter.time)
            DateUtilsKt.increment(iter, DAY_OF_MONTH, 1)
        }
        result
    }

    /**
     * Touched from both the handler thread and the worker thread, so every access goes through the
     * service's monitor.
     */
    private var clients = mutableListOf<Messenger>()

    @Volatile
    private var updating: Boolean = false

    override fun onBind(intent: Intent): IBinder {
        return messenger.binder
    }

    override fun onHandleIntent(intent: Intent?) {
        // Must run before lastSuccessfulUpdate is read, as UpdatePrefs.prefs is lateinit.
        UpdatePrefs.init(this)
        startUpdate()
        val channelUpdates = mChannelUpdateInfoRepository.channelUpdateInfo
        // An empty update-info table means no earlier load stored anything, so the full load runs;
        // otherwise only the changed days are fetched.
        val success = if (channelUpdates.isEmpty()) loadInitialEpg() else updateChangedEpg(channelUpdates)
        if (success) {
            // Recorded only on success, so a partly failed run is compared against the older time
            // next run.
            UpdatePrefs.lastSuccessfulUpdate = System.currentTimeMillis()
        }
        // Queued whatever the outcome, before clients are told the update ended.
        UserChannelService.companion.enqueueUpdateUserChannelLists(this)
        finishUpdate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // While an update runs, new start requests skip super, so they are not queued and the
        // service is not restarted for them.
        return if (updating) Service.START_NOT_STICKY else super.onStartCommand(intent, flags, startId)
    }

    private fun fetchChannelsWithLive(): List<ChannelWithLive>? {
        val response = try {
            GetChannelsWithLiveRequest().execute()
        } catch (e: ApiException) {
            Log.i(TAG, "Api exception $e")
            return null
        } catch (e: IllegalStateException) {
            Log.i(TAG, "Request is invalid $e")
            return null
        }
        if (!response.isSuccessful) {
            Log.i(TAG, "response is not successful")
            return null
        }
        return response.body()?.result
    }

    private fun fetchChannelDaysUpdated(): List<ChannelDayUpdated>? {
        val response = try {
            GetEpgValidFromRequest().execute()
        } catch (e: ApiException) {
            Log.i(TAG, "Api exception $e")
            return null
        } catch (e: IllegalStateException) {
            Log.i(TAG, "Request is invalid $e")
            return null
        }
        if (!response.isSuccessful) {
            Log.i(TAG, "response is not successful")
            return null
        }
        return response.body()?.channelDays
    }

    /**
     * Adds to caller-owned sets instead of returning lists, so several days merge and duplicates
     * collapse by equality. GetEpgRequest gets no channel filter, so one call covers every channel
     * for that day.
     */
    private fun loadEpg(time: Long, programs: MutableSet<Program>, channelInfos: MutableSet<DbChannelUpdateInfo>): Boolean {
        val response = try {
            GetEpgRequest(time, null).execute()
        } catch (e: ApiException) {
            Log.i(TAG, "Api exception $e")
            return false
        } catch (e: IllegalStateException) {
            Log.i(TAG, "Request is invalid $e")
            return false
        }
        val responseEpg = response.body()
        if (!response.isSuccessful || responseEpg == null) {
            Log.i(TAG, "response is not successful")
            return false
        }
        responseEpg.epg.items?.forEach {
            // Items without a channel are skipped, with no programs and no update record.
            val channel = it.channel ?: return@forEach
            // Each channel-day record stores the day key and the current time as its update time,
            // which updateChangedEpg later compares against server times.
            channelInfos.add(DbChannelUpdateInfo(channel.channelKey, time, System.currentTimeMillis()))
            // Programs are copied with the parent channel's key, so each stored program carries
            // its channel.
            programs.addAll(it.programs.orEmpty().map { it.copy(channelKey = channel.channelKey) })
        }
        return true
    }

    private fun startUpdate() {
        updating = true
        sendToClients(MSG_LOAD_EPG_START)
    }

    private fun finishUpdate() {
        updating = false
        sendToClients(MSG_LOAD_EPG_END)
    }

    private fun broadcastRefresh() {
        sendToClients(MSG_REFRESH)
    }

    /**
     * Locks the same monitor as the register and unregister branches, so the list cannot change
     * mid-loop.
     */
    @Synchronized
    private fun sendToClients(what: Int) {
        for (i in clients.size - 1 downTo 0) {
            try {
                clients[i].send(Message.obtain(null, what))
            } catch (e: RemoteException) {
                // The client is dead. Remove it from the list; we are going through
                // the list from back to front so this is safe to do inside the loop.
                clients.removeAt(i)
            }
        }
    }

    /**
     * Checks whether any data has changed since the timestamp provided.
     */
    private fun isValidityNewerThan(epochMilis: Long): Boolean {
        // Request errors return false, which makes updateChangedEpg return at once, while an
        // unsuccessful response returns true and lets the update go on.
        val response = try {
            GetValidityRequest().execute()
        } catch (e: ApiException) {
            Log.i(TAG, "Api exception $e")
            return false
        } catch (e: IllegalStateException) {
            Log.i(TAG, "Request is invalid $e")
            return false
        }
        if (!response.isSuccessful) {
            Log.i(TAG, "response is not successful")
            return true
        }
        // Example: validFrom 5000 against a stored 4000 gives true. With nothing stored the stored
        // value is 0, so any positive validFrom counts as newer.
        return response.body()!!.validFrom > epochMilis
    }

    /**
     * Loads EPG for today, stores it and then loads all the other days.
     */
    private fun loadInitialEpg(): Boolean {
        val start = System.currentTimeMillis()
        var success = true
        var channels = emptyList<Channel>()
        // The elvis applies only when fetchChannelsWithLive returns null; the let block itself
        // yields Unit. The !! assumes every live entry has a channel.
        fetchChannelsWithLive()?.let { channels = it.map { it.channel!! }.toList() } ?: return false
        val programs = mutableSetOf<Program>()
        val channelInfos = mutableSetOf<DbChannelUpdateInfo>()
        // load today's EPG first, store it and ask clients to refresh immediately
        val firstDay = DateUtilsKt.withClearTime(Date()).time
        success = loadEpg(firstDay, programs, channelInfos)
        // Today's data is written and announced before the other 15 days are fetched, so clients
        // can show it early.
        mDatabase.runInTransaction {
            mProgramsRepository.insertPrograms(programs.toList())
            mChannelsRepository.saveChannels(channels.toList())
            mChannelUpdateInfoRepository.saveChannelUpdateInfo(channelInfos.toList())
        }
        broadcastRefresh()
        // then batch load the remaining days
        for (time in mEpgRange) {
            // The sets still hold today's data, so the second transaction writes it again with the
            // rest.
            if (time != firstDay && !loadEpg(time, programs, channelInfos)) {
                success = false
            }
        }
        mDatabase.runInTransaction {
            mProgramsRepository.insertPrograms(programs.toList())
            mChannelsRepository.saveChannels(channels.toList())
            mChannelUpdateInfoRepository.saveChannelUpdateInfo(channelInfos.toList())
        }
        val end = System.currentTimeMillis()
        Log.i(TAG, "Load init EPG end with " + channels.size + " channels and " + programs.size + " programs in " +
            (end - start) + " millis")
        return success
    }

    /**
     * Loads changes in EPG data since the last update performed.
     */
    private fun updateChangedEpg(channelDbUpdates: List<DbChannelUpdateInfo>): Boolean {
        if (!isValidityNewerThan(UpdatePrefs.lastSuccessfulUpdate)) {
            return false
        }
        val channels = mutableSetOf<Channel>()
        val programs = mutableSetOf<Program>()
        val channelInfos = mutableSetOf<DbChannelUpdateInfo>()

        // Maps (channelKey, day) to an update time; 0 marks a pair that needs fetching.
        val channelUpdates = mutableMapOf<Pair<String, Long>, Long>()

        val channelsWithLive = fetchChannelsWithLive()
        var success = channelsWithLive != null
        channelsWithLive?.forEach { channelWithLive ->
            channelWithLive.channel?.let { channels.add(it) }
            // Every live channel starts at 0 for every day in the window, so pairs with no stored
            // record get fetched.
            mEpgRange.forEach { day ->
                channelUpdates[channelWithLive.channel!!.channelKey to day] = 0
            }
        }

        // Stored records overwrite those zeros with their saved update time.
        channelDbUpdates.forEach {
            channelUpdates[it.channelKey to it.date] = it.updated
        }

        fetchChannelDaysUpdated()?.forEach {
            val date = it.date
            it.channelUpdates?.forEach {
                val key = it.channelKey to date
                // A server time later than the stored one resets the pair to 0. Example: stored
                // 100 and server 150 mark the day for refetch, while server 90 leaves it.
                if (it.updated > (channelUpdates[key] ?: 0L)) {
                    channelUpdates[key] = 0
                }
            }
        } ?: return false

        // make a map of the EPG days to fetch
        val epgLoadMap = channelUpdates
            .filter { it.value == 0L }
            .keys
            .groupBy({ it.second }, { it.first })

        val loadedDays = mutableSetOf<Long>()
        for (day in epgLoadMap.keys) {
            if (loadEpg(day, programs, channelInfos)) {
                loadedDays.add(day)
            } else {
                success = false
            }
        }

        // all channels loaded at this point, we can now synchronously update database
        mDatabase.runInTransaction {
            mProgramsRepository.deletePrograms(DateUtilsKt.withDayStart(mEpgStart).time, DateUtilsKt.withDayEnd(mEpgEnd).time)
            // Only days whose loadEpg succeeded are replaced, so a failed day keeps its stored
            // programs for that call.
            epgLoadMap.keys.filter { it in loadedDays }.forEach {
                val day = Date(it)
                val startOfDay = day.time
                // The day's end is the next midnight, one day after its start key.
                val endOfDay = DateUtilsKt.withIncremented(day, DAY_OF_MONTH, 1).time
                mProgramsRepository.replacePrograms(startOfDay, endOfDay, epgLoadMap[it] ?: emptyList())
            }
            mProgramsRepository.insertPrograms(programs.toList())
            mChannelsRepository.saveChannels(channels.toList())
            // Runs before saveChannelUpdateInfo, so the new records from this run are written
            // after the window's records are updated.
            mChannelUpdateInfoRepository.updateChannelInfo(DateUtilsKt.withDayStart(mEpgStart).time, DateUtilsKt.withDayEnd(mEpgEnd).time)
            mChannelUpdateInfoRepository.saveChannelUpdateInfo(channelInfos.toList())
        }
        return success
    }

    /**
     * Stores the epoch time of the last successful EPG update.
     */
    object UpdatePrefs {

        private const val PREF_NAME = "UPDATE_EPG_SHARED_PREFERENCES"

        private const val PREF_KEY_LAST_SUCCESSFUL_UPDATE = "LAST_SUCCESSFUL_UPDATE"

        private lateinit var prefs: SharedPreferences

        fun init(context: Context) {
            prefs = context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }

        var lastSuccessfulUpdate: Long
            /**
             * Returns 0 when nothing was ever stored.
             */
            @Synchronized get() = prefs.getLong(PREF_KEY_LAST_SUCCESSFUL_UPDATE, 0)
            @Synchronized set(epochMilis) {
                // apply writes to disk asynchronously; the in-memory value is visible at once.
                prefs.edit().putLong(PREF_KEY_LAST_SUCCESSFUL_UPDATE, epochMilis).apply()
            }
    }

    companion object {

        private const val MSG_REGISTER_CLIENT = 1

        private const val MSG_UNREGISTER_CLIENT = 2

        private const val MSG_LOAD_EPG_START = 3

        private const val MSG_LOAD_EPG_END = 4

        private const val MSG_REFRESH = 5

        private val TAG = UpdateEpgService::class.java.simpleName

        fun start(context: Context): ComponentName {
            // The !! throws if startService returns null.
            return context.startService(Intent(context, UpdateEpgService::class.java))!!
        }
    }
}
