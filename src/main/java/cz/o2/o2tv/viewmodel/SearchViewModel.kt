/*
 * Backs a search screen: UI listeners turn typed, submitted or tapped text into a query, which is
 * recorded and forwarded to an internally created MainViewModel. That view model's search results
 * and recent searches are re-exposed here. buildCarousels turns one search result into up to three
 * carousels (channels, TV programs and movies, in that order), skipping empty groups. searchQuery
 * mirrors the text field and is also set by search, so the retry click reuses whatever was last
 * typed or searched.
 */
package cz.o2.o2tv.viewmodel

import android.app.Application
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.app.viewmodel.MainViewModel
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.models.LastSearchItem
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselType
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.models.unity.SearchResponseWrapper

class SearchViewModel(application: Application): BaseParcelableViewModel(application) {

    /**
     * Created here rather than passed in, so its state lives and ends with this view model.
     */
    private val mainViewModel = MainViewModel(application)

    val searchResults: LiveData<Resource<SearchResponseWrapper>> = mainViewModel.searchResults
    val lastSearches: LiveData<Resource<List<LastSearchItem>>> = mainViewModel.lastSearches

    val carousels = MutableLiveData<List<Carousel>>()
    /**
     * Exposed read-only; internal code writes it by casting back to MutableLiveData with the value
     * setter, so every write must happen on the main thread.
     */
    val searchQuery: LiveData<String> = MutableLiveData()


    // searches for the text of the clicked item
    val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The row's toString() is used as the query, so adapter items must render as their
            // search text.
            val itemName = parent.adapter.getItem(position).toString()
            search(itemName)
        }
    }


    val textWatcher = object : TextWatcher{
        // Every edit updates searchQuery, to null when the editable is null, but never starts a
        // search by itself.
        override fun afterTextChanged(s: Editable?) {
            (searchQuery as MutableLiveData<String?>).value = s?.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    val editorActionListener = object: TextView.OnEditorActionListener{
        // Searches on any editor action unless the text is blank, and always returns true so the
        // action counts as handled.
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                val text = v.text.toString()
                if (!text.isBlank()){
                    search(text)
                }
            return true
        }

    }

    val clickListener = object: View.OnClickListener{
        override fun onClick(v: View?) {
            // "Try again" repeats the search of the field's text
            searchQuery.value?.takeIf { it.isNotBlank() }?.let { search(it) }
        }
    }

    private fun saveSearch(query: String) {
        mainViewModel.saveSearchQuery(query.trim())
    }

    /**
     * Keeps, in result order, each channel held by mainViewModel whose key matches a returned
     * channel key. Unknown keys are dropped, and a null channel list yields an empty result.
     */
    private fun findLiveChannels(searchResult: Resource<SearchResponseWrapper>): List<ChannelWithLive> {
        val liveChannels = ArrayList<ChannelWithLive>()
        searchResult.data?.searchChannelListsResponse?.result?.forEach {
            val channel = mainViewModel.channels?.firstOrNull { channel -> channel.channel?.channelKey == it.channelKey }
            if (channel != null) {
                liveChannels.add(channel)
            }
        }

        return liveChannels
    }


    /**
     * Casts both items to Program, so it only suits lists of Program; ordering uses compareValues
     * on start, where a null start sorts first.
     */
    class ProgramStartComparator<T>: Comparator<T>{
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as Program).start, (o2 as Program).start)
        }
    }


    fun onStart() {
        reload()
    }

    fun onResume() {
        reload()
    }

    fun buildCarousels(searchResult: Resource<SearchResponseWrapper>) {
        val liveChannels: List<ChannelWithLive> = findLiveChannels(searchResult)

        val tvPrograms = ArrayList<Program>()
        // Flattens every group's programs into one list; null groups or null program lists add
        // nothing.
        searchResult.data?.searchTvListsResponse?.groupedSearch?.groups?.forEach {
            tvPrograms.addAll(it.programs.orEmpty())
        }


        val vodPrograms = ArrayList<Movie>()
        searchResult.data?.searchMovieListsResponse?.search?.items?.let {
            vodPrograms.addAll(it)
        }


        val carousels = ArrayList<Carousel>()

        // Carousel ids 0, 1 and 2 are fixed per type, and the title falls back to an empty string
        // when the lookup returns null.
        if (liveChannels.isNotEmpty()) {

            val carouselChannels = Carousel (
                    0.toString(),
                    null,
                    L.getString("category.channels") ?: "",
                    null,
                    CarouselType.CHANNELS,
                    null, null, null, null, null, null, null, null, null,
                    Carousel.Extras(true, liveChannels),
                    false
            )

            carousels.add(carouselChannels)
        }


        if (tvPrograms.isNotEmpty()){

            // Sorting by start merges programs from all groups onto one timeline, e.g. starts
            // 20:00 then 18:00 become 18:00 then 20:00.
            if (tvPrograms.size > 1) {
                tvPrograms.sortWith(
                        ProgramStartComparator()
                )
            }

            val carouselProgram = Carousel (
                    1.toString(),
                    null,
                    L.getString("category.tv")?: "",
                    null,
                    CarouselType.PROGRAMS,
                    null, null, null, null, null, null, null, null, null,
                    Carousel.Extras(true, tvPrograms),
                    true
            )

            carousels.add(carouselProgram)
        }

        if (vodPrograms.isNotEmpty()){

            val carouselMovies = Carousel(
                    2.toString(),
                    null,
                    L.getString("category.movies")?: "",
                    null,
                    CarouselType.MOVIES,
                    null, null, null, null, null, null, null, null, null,
                    Carousel.Extras(true, vodPrograms),
                    true
            )

            carousels.add(carouselMovies)
        }

        // Uses postValue, so this may be called from a background thread; an empty list is posted
        // when all three groups are empty.
        this.carousels.postValue(carousels)
    }


    /**
     * Passes the callback straight through; when and how often it runs is decided by
     * mainViewModel.
     */
    fun loadLastSearchTitle(lastSearchTitleUnit: (search: String?) -> Unit) {
        mainViewModel.observeLastSearchTitles(lastSearchTitleUnit)
    }

    /**
     * Clears the search held by mainViewModel; runs on each onStart and onResume.
     */
    fun reload() {
        mainViewModel.clearSearch()
    }

    /**
     * searchQuery is set first so a later retry click repeats this query. The trimmed text is
     * saved as a recent search, while the untrimmed text is what gets searched.
     */
    fun search(searchedString: String) {
        (searchQuery as MutableLiveData<String?>).value = searchedString

        saveSearch (searchedString)
        mainViewModel.search(searchedString)
    }
}
