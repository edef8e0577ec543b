/*
 * Backs a screen that creates or edits a user channel group, holding the selected and unselected
 * channel lists, the typed name and the save flow. The mediator rebuilds both lists from the
 * stored user channel items and all channels whenever either source changes. Toggling, moving and
 * removing channels start from the mediator's current value and post a new state from a background
 * thread. Saving checks the name and the selection, fetches the server's channel number lists,
 * puts this group under a "user::" key and passes the non-empty groups to the repository. Stored
 * items are matched against originalName only when a source changes, so setGroupName needs to run
 * before they load.
 */
package cz.o2.o2tv.viewmodel

import android.app.Application
import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.config.ChannelOrderer
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.app.viewmodel.ChannelGroupsViewModel
import cz.o2.o2tv.extensions.applyIfNotNull
import cz.o2.o2tv.core.models.ChannelListsState
import cz.o2.o2tv.core.models.database.DbUserChannelItem
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.rest.request.RequestCallback
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.nangu.requests.GetUserChannelNumbersListsRequest
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse
import org.jetbrains.anko.doAsync

class ChannelGroupViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Name of the group being edited, or null for a new group, and set only through setGroupName.
     * It decides which stored user channel items belong to this group and which server key is
     * dropped on save.
     */
    var originalName: String? = null
        private set
    /**
     * Holds the current selected/unselected split. syncUserChannels rebuilds it, and every edit
     * replaces it after reading it back as its starting point.
     */
    private val channelGroupsMediator = MediatorLiveData<ChannelListsState>()
    val channelGroups: LiveData<ChannelListsState>
        get() = channelGroupsMediator

    /**
     * Carries the (from, to) positions of the last move that did not throw.
     */
    private val weightChangeEvent = SingleLiveEvent<Pair<Int, Int>>()
    val weightChange = weightChangeEvent as LiveData<Pair<Int, Int>>

    private val repository = ChannelGroupsViewModel(application)
    private val userChannels: LiveData<List<DbUserChannelItem>> = repository.userChannelItems
    private val allChannels: LiveData<List<Channel>> = repository.channels

    /**
     * Carries the localized message and whether the save succeeded; validation failures also send
     * it, with false.
     */
    private val saveResultEvent = SingleLiveEvent<Pair<String, Boolean>>()
    val saveResult = saveResultEvent as LiveData<Pair<String, Boolean>>

    /**
     * Latest group name, fed by nameWatcher and setGroupName; the saved key is built from it.
     */
    private val groupNameInput = MutableLiveData<String>()
    val savingState: LiveData<Boolean>
        get() = savingStateData
    private val savingStateData = MutableLiveData<Boolean>()
    /**
     * Number appended to the key so it does not clash with another group. It is never reset, so a
     * later save resumes the search from the last value.
     */
    private var suffix = 0

    /**
     * Takes the channel and whether it should now be in the group, and changes copies of both
     * lists. The selected list is weighted by ChannelOrderer and the rest is sorted with
     * ChannelWeightComparator. If the mediator has no value yet, both lists stay null.
     */
    val channelToggler: ((channel: Channel, isChannelInGroup: Boolean) -> Unit) = { channel, isChannelInGroup ->
        doAsync {
            val userChannels = channelGroupsMediator.value?.selectedChannels?.toMutableList()
            val remainingChannels = channelGroupsMediator.value?.unselectedChannels?.toMutableList()
            if (isChannelInGroup) {
                userChannels?.add(channel)
                remainingChannels?.remove(channel)
            } else {
                userChannels?.remove(channel)
                remainingChannels?.add(channel)
            }
            try {
                channelGroupsMediator.postValue(
                        ChannelListsState(
                                userChannels?.let { ChannelOrderer.INSTANCE.assignWeights(it) },
                                remainingChannels?.sortedWith(ChannelWeightComparator())))
            } catch (e: IllegalStateException) {
                // If the orderer throws IllegalStateException, the current state is posted again
                // so observers still receive a value.
                channelGroupsMediator.postValue(channelGroupsMediator.value)
            }
        }
    }

    val nameWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // TextWatcher callbacks run on the main thread, so setValue can be used directly here.
            groupNameInput.value = s?.toString()
        }
    }

    init {
        // Both sources trigger the same rebuild, which only proceeds once both have loaded,
        // whichever arrives last.
        channelGroupsMediator.addSource(userChannels) { syncUserChannels() }
        channelGroupsMediator.addSource(allChannels) { syncUserChannels() }
    }

    /**
     * Example: the name "Sport" gives "user::Sport" with suffix 0 and "user::Sport2" with suffix
     * 2. Suffix 0 adds nothing, so the plain name is tried first.
     */
    private fun buildGroupKey() = "user::" + groupNameInput.value + if (suffix > 0) suffix.toString() else ""

    /**
     * If "user::Sport" and "user::Sport1" already exist, suffix climbs from 0 to 2 and the key
     * becomes "user::Sport2".
     */
    private fun bumpSuffixUntilFree(channelGroups: Map<String, Map<String, Int>>) {
        while (channelGroups[buildGroupKey()] != null) {
            suffix++
        }
    }

    private fun syncUserChannels() {
        // Until both sources hold values nothing is posted, and the mediator keeps its previous
        // state.
        if (userChannels.value != null && allChannels.value != null) {
            doAsync {
                val state = ChannelListsState()
                // Channels of the edited group, carrying their stored channel numbers as weights
                state.selectedChannels = userChannels.value?.flatMap { userChannel ->
                    allChannels.value?.firstOrNull {
                        // An item matches when its key equals a channel's key, its group name has
                        // the "user::" prefix and the trimmed text after "::" equals the trimmed
                        // originalName. With originalName null nothing matches, so a new group
                        // starts empty. Example: item "user::Sport " with channelNumber 3 and
                        // originalName "Sport" selects that channel with userWeight 3.
                        it.channelKey == userChannel.channelKey && userChannel.groupName.startsWith("user::") &&
                                originalName?.trim() == userChannel.groupName.substringAfter("::").trim()
                    }?.apply {
                        // This sets userWeight on the Channel object held in allChannels, not on a
                        // copy.
                        userWeight = userChannel.channelNumber
                    }?.let {
                        return@flatMap listOf(it)
                    }
                    return@flatMap listOf<Channel>()
                }
                // Every channel whose channelKey is not selected goes to the unselected list, in
                // allChannels order.
                state.unselectedChannels = allChannels.value?.toList()?.filterNot { allChannel -> state.selectedChannels?.any { it.channelKey == allChannel.channelKey } ?: false }

                channelGroupsMediator.postValue(state)
            }
        }
    }

    fun moveChannel(from: Int, to: Int) {
        // The block receives the selected list and the channel at index from; getOrNull gives null
        // for an index out of range.
        applyIfNotNull(channelGroupsMediator.value?.selectedChannels, channelGroupsMediator.value?.selectedChannels?.getOrNull(from))
        { userChannels, channel ->
            doAsync {
                // Position 0 gives weight 0. Otherwise it is the userWeight of the channel at
                // index to, or to itself if there is none. One is then added, so a move to index 0
                // gives userWeight 1, and a move onto a channel of weight 7 gives 8.
                val weight = if (to > 0) userChannels.getOrNull(to)?.userWeight ?: to else to
                val movedChannel = channel.copy(userWeight = weight + 1)
                try {
                    channelGroupsMediator.postValue(ChannelListsState(ChannelOrderer.INSTANCE.replaceChannel(userChannels, movedChannel),
                            channelGroupsMediator.value?.unselectedChannels))
                    // Posted after the new state, so the move is reported only when replaceChannel
                    // did not throw.
                    weightChangeEvent.postValue(Pair(from, to))
                } catch (e: IllegalStateException) {
                    // When the state is inconsistent for whatever reason, just ignore it.
                }
            }
        }
    }

    fun saveGroup() {
        // setValue requires the main thread, so saveGroup must be called there; every path below
        // turns the flag off again.
        savingStateData.value = true
        if (groupNameInput.value.isNullOrBlank()) {
            savingStateData.value = false
            // If L has no string for the key, no result event is sent, though saving still stops.
            L.getString("program.user.channel.groups.error.empty.name")?.let {
                saveResultEvent.postValue(Pair(it, false))
            }
            return
        }
        // A null selected list passes this check; only a loaded, empty list is rejected.
        if (channelGroupsMediator.value?.selectedChannels?.isEmpty() == true) {
            savingStateData.value = false
            L.getString("program.user.channel.groups.error.empty.channels")?.let {
                saveResultEvent.postValue(Pair(it, false))
            }
            return
        }

        GetUserChannelNumbersListsRequest().executeAsync(object : RequestCallback<UserChannelNumbersListsResponse>() {
            override fun onSuccess(response: UserChannelNumbersListsResponse?) {
                // The server map is reused only when it is mutable
                val channelGroups: MutableMap<String, Map<String, Int>> =
                        response?.listUserChannelNumbers as? MutableMap<String, Map<String, Int>> ?: LinkedHashMap()

                // Editing an existing group removes its old key first, so a rename replaces the
                // group instead of leaving a copy. A free suffix is then searched, so the new key
                // never replaces another group.
                if (originalName != null) channelGroups.remove("user::" + originalName)
                bumpSuffixUntilFree(channelGroups)

                // The new group maps each selected channelKey to its userWeight, in list order.
                channelGroups[buildGroupKey()] = LinkedHashMap<String, Int>().apply {
                    channelGroupsMediator.value?.selectedChannels?.forEach {
                        put(it.channelKey, it.userWeight)
                    }
                }

                // Groups left with no channels are dropped before saving.
                val noEmptyGroupsMap = mutableMapOf<String, Map<String, Int>>()
                channelGroups.forEach { (groupName, channels) ->
                    if (channels.isNotEmpty()) {
                        noEmptyGroupsMap[groupName] = channels
                    }
                }

                // postValue works from any thread, so the flag and the message can be set from
                // whatever thread runs this callback.
                repository.saveChannelGroups(noEmptyGroupsMap) { success ->
                    savingStateData.postValue(false)
                    L.getString(if (success) "channel.group.update.success" else "channel.group.update.failed")?.let { message ->
                        saveResultEvent.postValue(Pair(message, success))
                    }
                }
            }

            // A failed fetch saves nothing and reports the failure message.
            override fun onError(apiException: ApiException) {
                savingStateData.postValue(false)
                L.getString("channel.group.update.failed")?.let {
                    saveResultEvent.postValue(Pair(it, false))
                }
            }
        })
    }

    /**
     * Sets both the original name, used to find and replace the stored group, and the editable
     * name; null prepares a new group.
     */
    fun setGroupName(name: String?) {
        originalName = name
        groupNameInput.value = originalName
    }

    fun removeChannel(channel: Channel) {
        // Posts the result of replaceChannel for the selected list and this channel, keeping the
        // unselected list. An IllegalStateException leaves the state unchanged.
        applyIfNotNull(channelGroupsMediator.value?.selectedChannels, channel) { userChannels, _ ->
            doAsync {
                try {
                    channelGroupsMediator.postValue(ChannelListsState(ChannelOrderer.INSTANCE.replaceChannel(userChannels, channel),
                            channelGroupsMediator.value?.unselectedChannels))
                } catch (e: IllegalStateException) {
                    // When the state is inconsistent for whatever reason, just ignore it.
                }
            }
        }
    }
}
