/*
 * Links a carousel's program lists with the user's recordings. There are two mediators: one
 * combines past programs with recordings, the other combines future programs with recordings. When
 * any source emits, the matching list is republished with each program pointing to its recording.
 */
package cz.o2.o2tv.app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.o2.o2tv.carousel2.ProgramListViewModel
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.Program

class CarouselViewModel(appDatabase: AppDatabase, carousel: Carousel?, query: String?)
    : ProgramsSource {

    private val carouselRepository = ProgramListViewModel(carousel, query)
    private val pvrRepository = RecordingsSource(appDatabase)

    private var carouselPrograms = carouselRepository.pastPrograms
    private var secondaryCarousel = carouselRepository.futurePrograms
    private val pvrPrograms = pvrRepository.liveData

    private val mainPrograms = MediatorLiveData<Resource<List<Program>>>()
    private val secondaryPrograms = MediatorLiveData<Resource<List<Program>>>()

    /**
     * Each mediator watches both recordings and its own program list, so whichever arrives last
     * triggers the merge.
     */
    init {
        mainPrograms.addSource(pvrPrograms) {
            publishPrograms(true)
        }
        mainPrograms.addSource(carouselPrograms) {
            publishPrograms(true)
        }

        secondaryPrograms.addSource(pvrPrograms) {
            publishPrograms(false)
        }
        secondaryPrograms.addSource(secondaryCarousel) {
            publishPrograms(false)
        }
    }

    /**
     * main selects the past-program list and mainPrograms; otherwise the future list and
     * secondaryPrograms.
     */
    private fun publishPrograms(main: Boolean) {
        val pvrData = pvrPrograms.value
        val programsData = (if (main) carouselPrograms else secondaryCarousel).value
        val liveData = if (main) mainPrograms else secondaryPrograms

        // Nothing is posted until the program list has loaded.
        if (programsData == null) return

        // Empty is posted if the programs are empty or if recordings loaded but are empty. While
        // recordings are still null, the programs are posted as success without links.
        liveData.postValue(if (!programsData.isEmpty &&
                        (pvrData == null || !pvrData.isEmpty)) {
            // Programs are changed in place; a program with no matching epgId gets null, which
            // clears any earlier link.
            programsData.data?.forEach { program ->
                program.pvrProgram = pvrData?.data?.firstOrNull { it.epgId == program.epgId }
            }
            Resource.success(programsData.data)
        } else Resource.empty())
    }

    override fun getPrograms(): LiveData<Resource<List<Program>>> = secondaryPrograms

    override fun getScheduledPrograms(): LiveData<Resource<List<Program>>> = mainPrograms

    /**
     * Reloads recordings through pvrRepository and re-reads both lists from carouselRepository.
     */
    override fun refresh() {
        pvrRepository.refresh()
        carouselPrograms = carouselRepository.pastPrograms
        secondaryCarousel = carouselRepository.futurePrograms
    }

}
