/*
 * Gathers the main screen's data holders: catalogue and VOD carousels, search results, search
 * history and the channel list. Construction starts a background read of search history and a
 * channel fetch, and the channel list stays null until that fetch answers. Saving a query writes
 * it on a background thread and then reposts the whole history, so observers of lastSearches see
 * the new entry.
 */
package cz.o2.o2tv.app.viewmodel

import android.app.Application
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import cz.o2.o2tv.carousel2.CarouselListViewModel
import cz.o2.o2tv.carousel2.ChannelListLoader
import cz.o2.o2tv.carousel2.LastSearchRepository
import cz.o2.o2tv.carousel2.SearchViewModel
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.LastSearchItem
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.request.RequestCallback
import cz.o2.o2tv.core.rest.unity.responses.ChannelsResponse
import org.jetbrains.anko.doAsync

class MainViewModel(application: Application) {

    private val database = AppDatabase.getInstance(application)

    private val searchHistoryRepository = LastSearchRepository.getInstance(database)
    private val searchRepository = SearchViewModel(database)
    private val channelRepository = ChannelListLoader()

    private val catalogueCarouselRepository =
            CarouselListViewModel(CarouselListViewModel.ListType.CATALOGUE.getStringVal(), 0)
    private val vodCarouselRepository =
            CarouselListViewModel(CarouselListViewModel.ListType.CATALOGUE_VOD.getStringVal(), 0)

    val catalogueCarousels = catalogueCarouselRepository.liveData
    /**
     * VOD carousels pass through CarouselAdultFilter on every change, so they come out as success
     * resources with hidden carousels removed. The catalogue carousels are exposed unfiltered.
     */
    val vodCarousels = Transformations.map(vodCarouselRepository.liveData as LiveData<Resource<out List<Carousel>>>, CarouselAdultFilter)
    val searchResults = searchRepository.liveData
    /**
     * Declared as a mediator, but no source is added here; postLastSearches casts it to
     * MutableLiveData and posts into it directly.
     */
    val lastSearches: LiveData<Resource<List<LastSearchItem>>> = MediatorLiveData()
    /**
     * Null means the fetch has not answered yet; an error sets an empty list instead.
     */
    var channels: List<ChannelWithLive>? = null

    init {
        doAsync {
            postLastSearches()
        }
        loadChannels()
    }

    private fun loadChannels() {
        channelRepository.fetchChannelsWithLive(object : RequestCallback<ChannelsResponse>() {
            override fun onSuccess(channelsResponse: ChannelsResponse?) {
                channels = channelsResponse?.result
                // A search result that came before the channels is handed out again, so its channel hits show
                (searchResults as MutableLiveData).value = searchResults.value
            }

            override fun onError(e: ApiException) {
                channels = ArrayList()
            }
        })
    }

    @WorkerThread
    private fun postLastSearches() {
        val list = searchHistoryRepository.lastSearches
        (lastSearches as MutableLiveData<Resource<List<LastSearchItem>>>).postValue(Resource.success(list))
    }

    fun observeLastSearchTitles(
            lastSearchTitleUnit: (removedSearchTitleResource: String) -> Unit) {
        searchHistoryRepository.loadLastSearchTitle(lastSearchTitleUnit)
    }

    fun refreshCarousels() {
        catalogueCarouselRepository.refresh()
        vodCarouselRepository.refresh()
    }

    fun clearSearch() {
        searchRepository.clear()
    }

    fun search(searchedString: String) {
        searchRepository.search(searchedString)
    }

    fun saveSearchQuery(searchedString: String) {
        doAsync {
            searchHistoryRepository.saveSearch(searchedString)
            postLastSearches()
        }
    }
}
