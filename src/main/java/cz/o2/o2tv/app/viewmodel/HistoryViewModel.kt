package cz.o2.o2tv.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.o2.o2tv.carousel2.ContentHistorySource
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.nangu.ContentHistory

/**
 * Merges watch history with recordings through one mediator. It recomputes whenever either source
 * emits, linking each history entry to the recording whose epgId equals the entry's contentId.
 */
class HistoryViewModel(appDatabase: AppDatabase) {

    private val historyRepository = ContentHistorySource()
    private val pvrRepository = RecordingsSource(appDatabase)

    private val historyLive = historyRepository.liveData
    private val pvrPrograms = pvrRepository.liveData

    private val mergedLive = MediatorLiveData<Resource<List<ContentHistory>>>()

    init {
        mergedLive.addSource(pvrPrograms) {
            mergeHistoryWithPvr()
        }
        mergedLive.addSource(historyLive) {
            mergeHistoryWithPvr()
        }
    }

    private fun mergeHistoryWithPvr() {
        val pvrData = pvrPrograms.value
        val historyData = historyLive.value

        // Empty wins if either source loaded and is empty. Null counts as not loaded, so if
        // history hasn't loaded, success with null data is posted.
        if (historyData?.isEmpty == true ||
                pvrData?.isEmpty == true) {
            mergedLive.postValue(Resource.empty())
            return
        }

        // Entries are changed in place; an entry with no matching recording gets null.
        historyData?.data?.forEach { historyItem ->
            historyItem.pvrProgram = pvrData?.data?.firstOrNull { it.epgId == historyItem.contentId }
        }

        mergedLive.postValue(Resource.success(historyData?.data))
    }

    fun getMergedHistory(): LiveData<Resource<List<ContentHistory>>> {
        return mergedLive
    }

    /**
     * Only asks both sources to reload; the mediator republishes when they emit.
     */
    fun clear() {
        pvrRepository.refresh()
        historyRepository.refresh()
    }

}
