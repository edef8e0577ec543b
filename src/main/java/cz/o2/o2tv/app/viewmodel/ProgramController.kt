/*
 * ProgramController feeds an EPG screen through LiveData: the list of days, the channel groups,
 * the selected day and group indices, and the channels with their programs for that selection. The
 * `dateIndex`, `groupIndex` and recordings LiveData are sources of the `channelsWithPrograms`
 * mediator, so any change to them reruns `refreshPrograms`, which queries on a background thread
 * and posts the result. The loading flag and channel group reloads follow messages from the bound
 * `UpdateEpgService`, which arrive through a Messenger. A broadcast receiver refreshes recordings
 * when the recordings service reports success. Callers must pair `bindUpdateService` with
 * `unbindUpdateService` and `registerStatusReceiver` with `unregisterStatusReceiver`, and must
 * call `reloadAll` off the main thread.
 */
package cz.o2.o2tv.app.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.carousel2.UserChannelRepository
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.database.DbUserChannelItem
import cz.o2.o2tv.core.models.etn.ChannelWithPrograms
import cz.o2.o2tv.core.models.nangu.ChannelsGroup
import cz.o2.o2tv.core.models.nangu.UserChannelItem
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.services.RecordingsService
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.extensions.DateUtilsKt
import org.jetbrains.anko.doAsync
import java.util.Calendar
import java.util.Date

class ProgramController(application: Application) {

    private val database: AppDatabase = AppDatabase.getInstance(application)
    private val pvrRepository: RecordingsSource = RecordingsSource(database)
    private val epgRepository: ChannelDatabaseRepository = ChannelDatabaseRepository.getInstance(database)
    private val userChannelRepository: UserChannelRepository = UserChannelRepository.getInstance(database)

    val channelsWithPrograms: LiveData<Resource<List<ChannelWithPrograms>>> = MediatorLiveData()
    val channelGroups: LiveData<Resource<List<ChannelsGroup>>> = MutableLiveData()
    val dates: LiveData<Resource<List<Date>>> = MutableLiveData()

    val dateIndex: MutableLiveData<Int?> = MutableLiveData()
    val groupIndex: MutableLiveData<Int?> = MutableLiveData()

    /**
     * Null when no group index is set, when the index is outside the loaded groups, or when the
     * chosen group has null channels; `refreshPrograms` treats null as "every channel, sorted by
     * weight".
     */
    private val selectedChannelItems : List<UserChannelItem>?
        get() = groupIndex.value?.let { index -> channelGroups.value?.data?.getOrNull(index) }?.channels

    /**
     * Falls back to today when no index or no day list is set, and clears the time so the value
     * can match entries of `dates`.
     */
    val selectedDate: Date
        get() = DateUtilsKt.withClearTime(dateIndex.value?.let { index -> dates.value?.data?.getOrNull(index) } ?: Date())

    val loading: LiveData<Boolean> = MutableLiveData()

    /**
     * Picks SHOW_EVENING only when selectorPosition + currentFirstIndex exceeds itemCount, the
     * first visible index is still inside the list, and the current EPG day is selected. For
     * example, first index 20, selector 15 and 30 items give 35 > 30 and 20 < 30, so SHOW_EVENING
     * when today is shown. visibleItemCount is ignored. It posts only on change, and because it
     * reads `shortcutAction` only when invoked, declaring that field below is fine.
     */
    val shortcutUpdater : (
        currentFirstIndex : Int,
        visibleItemCount : Int,
        itemCount : Int,
        selectorPosition : Int) -> Unit = { currentFirstIndex, _, itemCount, selectorPosition ->
        val shortcut : ShortcutAction = if (selectorPosition + currentFirstIndex > itemCount && currentFirstIndex < itemCount && isCurrentDateSelected(true)) {
            ShortcutAction.SHOW_EVENING
        } else {
            ShortcutAction.SHOW_CURRENT
        }
        if (shortcut != shortcutAction.value) {
            (shortcutAction as MutableLiveData<ShortcutAction>).postValue(shortcut)
        }
    }

    val shortcutAction: LiveData<ShortcutAction> = MutableLiveData()

    /**
     * Returns true when the selected date's position in `dates` equals the current-day position.
     * When `dates` is not loaded, both positions are null, so this also yields true.
     */
    fun isCurrentDateSelected(checkTime: Boolean): Boolean {
        val dateList: List<Date>? = dates.value?.data
        val selectedIndex : Int? = dateList?.indexOf(DateUtilsKt.withClearTime(selectedDate))
        val currentIndex: Int? = findCurrentDateIndex(dateList, checkTime)
        return selectedIndex == currentIndex
    }

    enum class ShortcutAction { SHOW_EVENING, SHOW_CURRENT }

    /**
     * compareValues orders null channel numbers before non-null ones, then ascending.
     */
    private class ChannelNumberComparator: Comparator<UserChannelItem> {
        override fun compare(a: UserChannelItem?, b: UserChannelItem?): Int = compareValues(a?.channelNumber, b?.channelNumber)
    }

    /**
     * Ascending by channel weight, with channels or weights that are null placed first.
     */
    private class ChannelWeightComparator: Comparator<ChannelWithPrograms> {
        override fun compare(a: ChannelWithPrograms?, b: ChannelWithPrograms?): Int
            = compareValues(a?.channel?.weight, b?.channel?.weight)
    }

    companion object {

        /**
         * Groups come in a fixed order: the O2_TV_CHANNELS group first, only when the session has
         * live channel keys, then ALL_CHANNELS, then one CUSTOM group per entry from
         * `groupChannels`. The position of each group therefore shifts by one depending on live
         * channels, which affects `groupIndex` restored from the session store.
         */
        @WorkerThread
        fun buildChannelGroups(userChannelItems: List<DbUserChannelItem>, o2TvChannels: List<Channel>)
        : List<ChannelsGroup> {

            val groupedChannels = DbUserChannelItem.groupChannels(userChannelItems)
            val channelsGroups: MutableList<ChannelsGroup> = mutableListOf()

            val liveChannels: List<String>? = UserSessionStore.liveChannels

            if (!liveChannels.isNullOrEmpty()) {
                val liveO2TvChannels = o2TvChannels.filter { c -> liveChannels.contains(c.channelKey) }

                val o2TvChannelItems = liveO2TvChannels.map { c ->
                    UserChannelItem(c.channelKey, c.weight)
                }.sortedWith(ChannelNumberComparator())
                channelsGroups.add(ChannelsGroup(
                    groupType = ChannelsGroup.GroupType.O2_TV_CHANNELS,
                    channels = o2TvChannelItems
                ))
            }

            // ALL_CHANNELS is built without a channel list, which is what lets
            // `selectedChannelItems` come out null for it.
            channelsGroups.add(ChannelsGroup(
                groupType = ChannelsGroup.GroupType.ALL_CHANNELS
            ))

            val userChannelGroups = groupedChannels.map { (group, channels) ->
                ChannelsGroup(
                    groupType = ChannelsGroup.GroupType.CUSTOM,
                    name = group.name,
                    channels = channels.map { c ->
                        UserChannelItem(c.channelKey, c.channelNumber)
                    }.sortedWith(ChannelNumberComparatorB())
                )
            }
            channelsGroups.addAll(userChannelGroups)

            return channelsGroups
        }

        private class ChannelNumberComparatorB: Comparator<UserChannelItem> {
            override fun compare(a: UserChannelItem?, b: UserChannelItem?): Int = compareValues(a?.channelNumber, b?.channelNumber)
        }
    }

    /**
     * `Handler()` binds to the Looper of the thread that first reads this lazy property. Message 3
     * raises the loading flag. Messages 4 and 5 clear it and reload groups in the background.
     * Returning true marks the message as handled.
     */
    private val mMessenger: Messenger by lazy {
        Messenger(Handler(Handler.Callback { msg: Message? ->
            when (msg?.what) {
                3 -> {
                    Log.d("ProgramController", "UPDATE_START")
                    // `loading.value` may still lag an earlier `postValue`, so this check only
                    // skips the obvious repeats.
                    if (loading.value != true) {
                        (loading as MutableLiveData<Boolean>).postValue(true)
                    }
                    true
                }
                5 -> {
                    Log.d("ProgramController", "UPDATE_REFRESH")
                    if (loading.value != false) {
                        (loading as MutableLiveData<Boolean>).postValue(false)
                    }
                    // `loadChannelGroups` queries the database, so it runs through `doAsync`
                    // rather than on the handler's thread.
                    doAsync { loadChannelGroups() }
                    true
                }
                4 -> {
                    Log.d("ProgramController", "UPDATE_STOP")
                    if (loading.value != false) {
                        (loading as MutableLiveData<Boolean>).postValue(false)
                    }
                    doAsync { loadChannelGroups() }
                    true
                }
                else -> false
            }
        }))
    }

    /**
     * Only intents whose status extra equals the success value trigger a recordings refresh. Any
     * other intent is ignored.
     */
    private val statusReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.getStringExtra("base_intent_service_status") == "base_intent_service_success") {
                pvrRepository.refresh()
            }
        }
    }

    /**
     * Set while connected and null otherwise. `unbindUpdateService` only sends the unsubscribe
     * message when it is set.
     */
    private var serviceMessenger: Messenger? = null

    private val mConnection: ServiceConnection by lazy {
        object : ServiceConnection {
            /**
             * Sends message 1 with `replyTo` set to `mMessenger` so the service can reply with 3,
             * 4 or 5. A RemoteException is swallowed, and the loading flag then stays unchanged.
             */
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                serviceMessenger = Messenger(service)
                try {
                    // subscribe to update service messages
                    val msg = Message.obtain(null, 1)
                    msg.replyTo = mMessenger
                    serviceMessenger?.send(msg)
                } catch (e: RemoteException) {}
            }
            override fun onServiceDisconnected(className: ComponentName) {
                serviceMessenger = null
            }
        }
    }

    /**
     * With checkTime, walks the list backwards and returns the last day whose EPG range contains
     * the current time. After `previous()`, `nextIndex()` equals the index just returned: with 16
     * days and a match at 7, it gives 7. Returns -1 when no range matches. Without checkTime,
     * returns the index of today's cleared date, or -1. Both modes return null for a null list.
     */
    private fun findCurrentDateIndex(dates: List<Date>?, checkTime: Boolean): Int? {
        return if (checkTime) {
            val iterator = dates?.listIterator(dates.size) ?: return null
            var result : Int = -1
            while (iterator.hasPrevious()) {
                val epgDayRange = DateUtilsKt.toEpgDayRange(iterator.previous())
                val first = epgDayRange.first
                val second = epgDayRange.second
                val time = System.currentTimeMillis()
                if (first <= time && second >= time) {
                    result = iterator.nextIndex()
                    break
                }
            }
            result
        } else {
            dates?.indexOf(DateUtilsKt.withClearTime(Date()))
        }
    }

    @WorkerThread
    private fun loadChannelGroups() {
        (channelGroups as MutableLiveData<Resource<List<ChannelsGroup>>>).postValue(Resource.success(buildChannelGroups(
            userChannelItems = userChannelRepository.getUserChannels(),
            o2TvChannels = epgRepository.getAllChannels()
        )))
    }

    @WorkerThread
    private fun loadDates() {
        // Covers seven days back through eight days ahead inclusive; Calendar rolls across month
        // ends. On the 10th this gives the 3rd to the 18th, which is 16 days. Each entry is
        // cleared again so DST shifts don't leave stray hours.
        val startDate = DateUtilsKt.withClearTime(DateUtilsKt.withDecremented(Date(), Calendar.DAY_OF_MONTH, 7))
        val endDate = DateUtilsKt.withClearTime(DateUtilsKt.withIncremented(Date(), Calendar.DAY_OF_MONTH, 8))
        val datesResult = mutableListOf<Date>()
        val calendar = Calendar.getInstance().apply { time = startDate }
        while (!calendar.time.after(endDate)) {
            datesResult.add(DateUtilsKt.withClearTime(calendar.time))
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        (dates as MutableLiveData<Resource<List<Date>>>).postValue(Resource.success(datesResult))
        dateIndex.postValue(findCurrentDateIndex(datesResult, true))
    }

    /**
     * Does nothing until both indices are set. The selection is read inside the background block,
     * so the values current when it runs are used. A null channel list loads every channel and
     * sorts it by weight. Otherwise the repository's order is kept.
     */
    private fun refreshPrograms() {
        if (dateIndex.value != null && groupIndex.value != null) {
            doAsync {
                val datePickerSelectedDate = selectedDate
                val channelItems = selectedChannelItems
                val epgDayRange = DateUtilsKt.toEpgDayRange(datePickerSelectedDate)
                var desiredResult: List<ChannelWithPrograms> = epgRepository.getChannelsWithPrograms(
                        channelItems,
                        epgDayRange
                )
                if (channelItems == null) {
                    desiredResult = sortByWeight(desiredResult)
                }
                (channelsWithPrograms as MutableLiveData<Resource<List<ChannelWithPrograms>>>).postValue(Resource.success(desiredResult))
            }
        }
    }

    private fun sortByWeight(channelsWithPrograms: List<ChannelWithPrograms>): List<ChannelWithPrograms> {
        return channelsWithPrograms.sortedWith(ChannelWeightComparator())
    }

    /**
     * Restores the last group position from the session store. The mediator sources only fire
     * while `channelsWithPrograms` has an active observer.
     */
    init {
        groupIndex.postValue(UserSessionStore.lastSelectedUserChannelGroupPosition)
        (channelsWithPrograms as MediatorLiveData<Resource<List<ChannelWithPrograms>>>).addSource(dateIndex) { refreshPrograms() }
        (channelsWithPrograms as MediatorLiveData<Resource<List<ChannelWithPrograms>>>).addSource(groupIndex) { refreshPrograms() }
        (channelsWithPrograms as MediatorLiveData<Resource<List<ChannelWithPrograms>>>).addSource(pvrRepository.liveData) { refreshPrograms() }
    }

    /**
     * Runs both database loads synchronously on the calling thread; use `reloadAllAsync` from the
     * main thread.
     */
    fun reloadAll() {
        loadDates()
        loadChannelGroups()
    }

    fun reloadAllAsync() {
        doAsync { reloadAll() }
    }

    fun refreshRecordings() {
        pvrRepository.refresh()
    }

    /**
     * Must be paired with `unregisterStatusReceiver`. Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    fun registerStatusReceiver(context: Context) {
        context.registerReceiver(statusReceiver, RecordingsService.Companion.createIntentFilter())
    }

    /**
     * With no dates loaded this posts null, which keeps `refreshPrograms` idle until a new index
     * arrives.
     */
    fun selectCurrentDate(checkTime: Boolean) {
        dateIndex.postValue(findCurrentDateIndex(dates.value?.data, checkTime))
    }

    fun unregisterStatusReceiver(context: Context) {
        context.unregisterReceiver(statusReceiver)
    }

    /**
     * Set once `bindService` has been called. `unbindUpdateService` does nothing while it is
     * false, so repeated unbinds are ignored.
     */
    private var bound = false

    fun bindUpdateService(context: Context) {
        context.bindService(
            Intent(context, UpdateEpgService::class.java),
            mConnection,
            Context.BIND_AUTO_CREATE
        )
        bound = true
    }

    /**
     * Sends the unsubscribe message 2 first, and only while connected, then unbinds. Failures to
     * send are swallowed.
     */
    fun unbindUpdateService(context: Context) {
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    // unsubscribe from update service messages
                    val msg = Message.obtain(null, 2)
                    msg.replyTo = mMessenger
                    serviceMessenger?.send(msg)
                } catch (e: RemoteException) {}
            }
            context.unbindService(mConnection)
            bound = false
        }
    }

    /**
     * Starts the EPG update and a recordings refresh side by side. Loading state only reaches this
     * controller while the update service is bound.
     */
    fun startEpgUpdate(context: Context) {
        UpdateEpgService.start(context)
        refreshRecordings()
    }
}
