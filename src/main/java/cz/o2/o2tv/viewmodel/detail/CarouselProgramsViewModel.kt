/*
 * Supplies the program list for a detail carousel from one of three sources, chosen by calling one
 * of the setters before programsLiveData is first read. The exposed LiveData is taken from the
 * controller only once, on first read, so a setter called later replaces the controller but not
 * what observers already see. Reading before any setter throws, because controller is lateinit.
 */
package cz.o2.o2tv.viewmodel.detail

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.app.viewmodel.ProgramsSource2
import cz.o2.o2tv.app.viewmodel.UserSerialsViewModel
import cz.o2.o2tv.carousel2.ProgramListViewModel
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.viewmodel.BaseViewModel
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.Program

class CarouselProgramsViewModel(application: Application) : BaseViewModel(application) {

    private lateinit var controller: ProgramsSource2

    /**
     * Evaluated once on first access and then cached, which fixes the source chosen at that
     * moment.
     */
    private val programsLazy: LiveData<Resource<List<Program>>> by lazy { controller.getPrograms() }

    fun useEmptyController() {
        controller = UserSerialsViewModel()
    }

    fun setCarousel(carousel: Carousel) {
        controller = CarouselSource(carousel)
    }

    fun setPrograms(dimensionPrograms: List<Program>) {
        controller = ProgramListSource(dimensionPrograms)
    }

    val programsLiveData: LiveData<Resource<List<Program>>>
        get() = programsLazy

    class ProgramListSource(dimensionPrograms: List<Program>) : ProgramsSource2 {

        /**
         * Uses setValue, so this source must be constructed on the main thread, and observers get
         * the list at once as a successful Resource.
         */
        private val programs = MutableLiveData<Resource<List<Program>>>().also {
            it.value = Resource.success(dimensionPrograms)
        }

        override fun getPrograms(): LiveData<Resource<List<Program>>> = programs
    }

    class CarouselSource(carousel: Carousel) : ProgramsSource2 {

        private val viewModel: ProgramListViewModel = ProgramListViewModel(carousel, null)
        /**
         * Only the carousel's pastPrograms stream is exposed; the view model is kept here so that
         * stream stays reachable.
         */
        private val programs: LiveData<Resource<List<Program>>> = viewModel.pastPrograms

        override fun getPrograms(): LiveData<Resource<List<Program>>> = programs
    }
}
