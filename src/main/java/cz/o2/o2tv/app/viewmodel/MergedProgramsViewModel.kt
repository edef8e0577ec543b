/*
 * Combines similar and related programs with the user's recordings, attaching to each program the
 * recording that shares its epgId. Two mediators each watch the recordings plus one program source
 * and rebuild their output whenever either changes. getScheduledPrograms gives the
 * similar-programs result and getPrograms the related-programs one.
 */
package cz.o2.o2tv.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.carousel2.RelatedProgramsLiveData
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.unity.Program

class MergedProgramsViewModel(appDatabase: AppDatabase, programId: Long): ProgramsSource {
    private val programsRepository = RelatedProgramsLiveData(programId)

    private val primaryMediator = MediatorLiveData<Resource<List<Program>>>()
    private var primarySource : LiveData<Resource<List<Program>>> = programsRepository.similarPrograms
    private val secondaryMediator = MediatorLiveData<Resource<List<Program>>>()
    private var secondarySource : LiveData<Resource<List<Program>>> = programsRepository.relatedPrograms

    private val pvrRepository = RecordingsSource(appDatabase)
    private val pvrPrograms = pvrRepository.liveData

    init {
        primaryMediator.addSource(pvrPrograms) { mergePvrPrograms(true) }
        primaryMediator.addSource(primarySource) { mergePvrPrograms(true) }
        secondaryMediator.addSource(pvrPrograms) { mergePvrPrograms(false) }
        secondaryMediator.addSource(secondarySource) { mergePvrPrograms(false) }
    }

    override fun getPrograms(): LiveData<Resource<List<Program>>> {
        return secondaryMediator
    }

    override fun getScheduledPrograms(): LiveData<Resource<List<Program>>> {
        return primaryMediator
    }

    override fun refresh() {
        pvrRepository.refresh()
        // The mediators stay attached to the LiveData added in init; these fields only change what
        // mergePvrPrograms reads.
        primarySource = programsRepository.similarPrograms
        secondarySource = programsRepository.relatedPrograms
    }

    private fun mergePvrPrograms(primary: Boolean) {
        val pvrData = pvrPrograms.value
        (if (primary) primarySource else secondarySource).value?.let {
            val outMediator = if (primary) primaryMediator else secondaryMediator

            // Empty when the program resource is empty or the recordings are loaded but empty.
            // Recordings not yet loaded still give success, with pvrProgram set to null on each
            // program.
            val response = if (it.isEmpty() || pvrData?.isEmpty() == true) {
                Resource.empty<List<Program>>()
            } else {
                // Programs are changed in place, so the source's own list carries the attached
                // recordings too.
                it.data?.forEach { program ->
                    // Attach the matching recording to each program
                    program.pvrProgram = pvrData?.data?.firstOrNull { pvrProgram -> pvrProgram.epgId == program.epgId }
                }
                Resource.success(it.data)
            }
            outMediator.postValue(response)
        }
    }
}
