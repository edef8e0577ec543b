/*
 * Gathers the data for a program's recordings view: the program detail, channels from the
 * grouped-program source, the PVR recording list, and similar and related programs. A
 * MediatorLiveData watches the PVR list and both program lists, and it recomputes the combined
 * output whenever any of them emits. The combined list holds the similar programs followed by the
 * related ones, each tagged with its PVR recording. refreshPvrPrograms reloads only the PVR list,
 * which in turn triggers a recombination.
 */
package cz.o2.o2tv.recording

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import cz.o2.o2tv.carousel2.GroupedProgramsLiveData
import cz.o2.o2tv.carousel2.ProgramDetailSource
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.carousel2.RelatedProgramsLiveData
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.config.Resource

class RecordingsCombiner(appDatabase: AppDatabase, programId: Long) {

    private val pvrRepository = RecordingsSource(appDatabase)
    private val programRepository = ProgramDetailSource(programId)
    private val channelRepository = GroupedProgramsLiveData(appDatabase.channelDao(), programId)
    private val recordingsRepository = RelatedProgramsLiveData(programId)

    private val programLiveData = programRepository.liveData
    private val channelsLiveData = Transformations.map(channelRepository.liveData, ChannelMapper)

    private var pvrProgramsLiveData: LiveData<Resource<List<PvrProgram>>>
    private var recordingsLiveData: LiveData<Resource<List<Program>>>
    private var upcomingLiveData: LiveData<Resource<List<Program>>>
    private val combinedLiveData = MediatorLiveData<Resource<List<Program>>>()

    init {
        recordingsLiveData = recordingsRepository.similarPrograms
        upcomingLiveData = recordingsRepository.relatedPrograms
        pvrProgramsLiveData = pvrRepository.liveData

        combinedLiveData.addSource(pvrProgramsLiveData) { combineResults() }
        combinedLiveData.addSource(recordingsLiveData) { combineResults() }
        combinedLiveData.addSource(upcomingLiveData) { combineResults() }
    }

    fun getChannelsLiveData(): LiveData<Resource<List<Channel>>> = channelsLiveData

    fun getProgramLiveData(): LiveData<Resource<Program>> = programLiveData

    fun refreshPvrPrograms() {
        pvrRepository.refresh()
    }

    fun reloadSources() {
        recordingsLiveData = recordingsRepository.similarPrograms
        upcomingLiveData = recordingsRepository.relatedPrograms
    }

    // Joins recordings and upcoming programs and attaches the matching PVR program to each
    private fun combineResults() {
        val pvrPrograms = pvrProgramsLiveData.value
        val recordings = recordingsLiveData.value
        val upcoming = upcomingLiveData.value

        // Waits until both program lists have emitted. A missing PVR list does not block; it just
        // leaves every program untagged.
        if (recordings == null || upcoming == null) return
        // Any empty source yields an empty resource instead of a partial list. For example,
        // similar programs present but related ones empty gives Resource.empty(). A null PVR value
        // is not counted as empty.
        if (recordings.isEmpty() || upcoming.isEmpty() || pvrPrograms?.isEmpty() == true) {
            combinedLiveData.postValue(Resource.empty())
            return
        }

        val recordingsList = recordings.data ?: emptyList()
        val upcomingList = upcoming.data ?: emptyList()
        val recordingsAndUpcoming = recordingsList + upcomingList
        recordingsAndUpcoming.forEach { program ->
            val pvrProgram = pvrPrograms?.data?.firstOrNull { it.epgId == program.epgId }
            program.pvrProgram = pvrProgram
        }
        // postValue allows this to be called off the main thread. The program objects themselves
        // are changed in place.
        combinedLiveData.postValue(Resource.success(recordingsAndUpcoming))
    }
}
