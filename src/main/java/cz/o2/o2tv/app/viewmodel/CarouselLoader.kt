/*
 * Builds the home-screen carousel list and fills each carousel with its own content. Server
 * carousel definitions pass through CarouselMapper, which retypes, filters and presets visibility
 * for each row. Recordings and mapped carousels both feed one MediatorLiveData, and each emission
 * from either runs loadCarousels. loadCarousels stores the mapped list in the shared carousels
 * field, publishes it, then starts a per-type load; each load marks its carousel LOADED, copies
 * state and extras into the stored list by id and reposts only the visible carousels. The promo
 * row instead posts a MediaStream to a separate LiveData.
 */
package cz.o2.o2tv.app.viewmodel

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.arch.core.util.Function
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.o2.o2tv.common.SettingKeys
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository
import cz.o2.o2tv.carousel2.ChannelListLoader
import cz.o2.o2tv.carousel2.CarouselListViewModel
import cz.o2.o2tv.carousel2.RecordingsSource
import cz.o2.o2tv.carousel2.StreamFactory
import cz.o2.o2tv.carousel2.UserChannelRepository
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.nangu.ContentHistory
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Carousel
import cz.o2.o2tv.core.models.unity.CarouselState
import cz.o2.o2tv.core.models.unity.CarouselType
import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.ListType
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.rest.builder.MultiValueMap
import cz.o2.o2tv.core.rest.request.RequestCallback
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.nangu.requests.GetContentHistoryRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetPurchasedMoviesRequest
import cz.o2.o2tv.core.rest.nangu.requests.GetRecordingsRequest
import cz.o2.o2tv.core.rest.nangu.responses.GetContentHistoryResponse
import cz.o2.o2tv.core.rest.nangu.responses.GetRecordingsResponse
import cz.o2.o2tv.core.rest.nangu.responses.MoviesResponse
import cz.o2.o2tv.core.rest.unity.requests.GetAdultMoviesRequest
import cz.o2.o2tv.core.rest.unity.requests.GetBestRatedMoviesRequest
import cz.o2.o2tv.core.rest.unity.requests.GetCarouselListsRequest
import cz.o2.o2tv.core.rest.unity.requests.GetMoviesRequest
import cz.o2.o2tv.core.rest.unity.requests.GetProgramsRequest
import cz.o2.o2tv.core.rest.unity.requests.GetUserSerialsRequest
import cz.o2.o2tv.core.rest.unity.responses.CarouselListResponse
import cz.o2.o2tv.core.rest.unity.responses.ChannelsResponse
import cz.o2.o2tv.core.rest.unity.responses.EpgGroupedResponse
import cz.o2.o2tv.core.rest.unity.responses.GetAdultMoviesResponse
import cz.o2.o2tv.core.rest.unity.responses.GetBestRatedMoviesResponse
import cz.o2.o2tv.core.rest.unity.responses.GetMoviesResponse
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.LinkedList

/**
 * mDatabase backs the repositories and the movie requests; listName and programStart only
 * configure the CarouselListViewModel that supplies the carousel definitions.
 */
class CarouselLoader @JvmOverloads constructor(

        private val mDatabase: AppDatabase,
        listName: String,
        programStart: Long = 0

) {

    /**
     * Used only by loadChannels to fetch channels together with their live programs.
     */
    private val channelSource = ChannelListLoader()

    private val carouselRepository = CarouselListViewModel(listName, programStart)
    private val streamCache = StreamFactory()

    /**
     * Raw carousel definitions; mergedCarousels maps them, and detachSources removes this
     * reference from it.
     */
    private var carouselsLiveData: LiveData<Resource<List<Carousel>>> = carouselRepository.getLiveData()
    /**
     * Replaced by the mapper output on every loadCarousels run, so it can become null when the
     * server resource is an error. Callbacks and background blocks read and write it from several
     * threads, so every access locks on the loader and null-checks.
     */
    private var carousels: MutableList<Carousel>? = LinkedList()
    /**
     * Receives values only from loadStream, which runs for PROMO carousels.
     */
    private val streamLiveData: MutableLiveData<MediaStream> = MutableLiveData()

    private val recordingsRepository = RecordingsSource(mDatabase)
    /**
     * Read by attachPvrPrograms to link recordings to listed items; it is also a mediator source,
     * so a new recordings emission reloads every carousel.
     */
    private var recordingsLiveData: LiveData<Resource<List<PvrProgram>>> = recordingsRepository.liveData

    /**
     * Both repositories are read by matchChannels to rebuild the user's channel groups on each
     * channel load.
     */
    private val userChannels = UserChannelRepository.getInstance(mDatabase)
    private val channelKeysRepository = ChannelDatabaseRepository.getInstance(mDatabase)


    /**
     * Output LiveData. Each source emission reruns loadCarousels, which starts a new request for
     * every carousel.
     */
    private val resultLiveData = MediatorLiveData<Resource<List<Carousel>>>().also {
        it.addSource(recordingsLiveData) { loadCarousels() }
    }

    /**
     * Applies CarouselMapper to each new definitions resource; the mapped Carousel objects are the
     * ones the loader mutates and republishes.
     */
    private val mergedCarousels = Transformations.map(carouselsLiveData, CarouselMapper)

    init {
        // Registered in init rather than in the also block above, because properties initialise in
        // declaration order and mergedCarousels does not exist yet when resultLiveData is built.
        resultLiveData.addSource(mergedCarousels) {
            loadCarousels()
        }
    }

    /**
     * Fetches programs from backend according to carousel filter, carousel channel and alternate future filter.
     * Method is blocking, needs to run on background thread.
     *
     * @param future specifies whether fetched programs are future or past.
     * @param c Carousel which contains the fetch info.
     * @param limit Max number of programs to fetch.
     * @return list of fetched programs from given category.
     */
    @WorkerThread
    private fun fetchPrograms(future: Boolean, c: Carousel, limit: Int?): List<Program> {
        // A carousel without a data source requests with an empty channel key.
        val channelKey = c.dataSource ?: ""
        val categoryFilter = c.filter
        // Mutates the carousel's own filter, so the flag must be set right before building the
        // params; after loadPrograms the filter keeps the last flag it was given.
        categoryFilter?.future = future
        val requestParams = categoryFilter?.toQueryParams()
        val request = GetProgramsRequest(channelKey, 0, limit, requestParams)
        // Blocking call; a null body yields an empty list.
        val response = request.execute().body() as EpgGroupedResponse?
        return response?.result ?: emptyList()
    }

    /**
     * Matches channels with the user's last selected channel group. Only channels present in the group are kept, in the group's order.
     * Without such a group the channels are returned as they are.
     *
     * @param channels list of channels from the backend.
     */
    @WorkerThread
    private fun matchChannels(channels: List<ChannelWithLive>?): List<ChannelWithLive>? {
        // The groups are rebuilt from the database on every call, which is why this must run off
        // the main thread.
        val groups = ProgramController.buildChannelGroups(
                userChannels.getUserChannels(),
                channelKeysRepository.getAllChannels()
        )
        // An out-of-range stored position gives null, so the channels come back unfiltered.
        val group = groups.getOrNull(UserSessionStore.lastSelectedUserChannelGroupPosition)
        val groupChannels = group?.channels

        if (groupChannels != null) {
            val matchedChannels: MutableList<ChannelWithLive> = ArrayList()
            for (c in groupChannels) {
                // Linear search per group entry, so the result follows the group's order. Example:
                // group keys [A, C] and channels [C, B, A] give [A, C]; B is dropped, and a group
                // key with no channel is skipped.
                val matchedChannel = channels?.firstOrNull { it.channel?.channelKey == c.channelKey }
                if (matchedChannel != null) matchedChannels.add(matchedChannel)
            }
            return matchedChannels
        }

        return channels
    }

    /**
     * Links each item to the first recording with a matching epg id, using contentId for
     * ContentHistory and epgId for Program. If no recordings have been loaded yet, the items stay
     * untouched. Any other item type throws, even when no item would match.
     */
    private fun attachPvrPrograms(programs: List<*>?) {
        val recordings = recordingsLiveData.value?.data

        if (recordings != null) {
            programs?.forEach { program ->
                when (program) {
                    is ContentHistory -> recordings.firstOrNull { it.epgId == program.contentId }
                            ?.also { program.pvrProgram = it }

                    is Program -> recordings.firstOrNull { it.epgId == program.epgId }
                            ?.also { program.pvrProgram = it }

                    else -> throw IllegalStateException("Trying to set recordings data to unsupported list type: $programs")
                }
            }
        }
    }

    /**
     * Find carousel in previous carousel list and replace state and extras with new ones
     */
    private fun replaceCarousel(newCarousel: Carousel) {
        // Copies by id rather than by identity, because loadCarousels may have replaced the stored
        // list since the request began. The callback's carousel object can therefore differ from
        // the stored one that has to change.
        synchronized(this) {
            carousels?.forEach {
                if (it.id == newCarousel.id) {
                    it.state = newCarousel.state
                    it.extras = newCarousel.extras
                }
            }
        }
    }

    /**
     * Post data with only visible carousels
     */
    private fun publishVisibleCarousels() {
        // Holds the lock so the list cannot be swapped while it is filtered. postValue lets any
        // thread call this.
        synchronized(this) {
            val result = LinkedList<Carousel>()
            carousels?.forEach {
                // TV category and channel carousels get no "show more" item
                it.extras?.let { e ->
                    if (e.isVisible) {
                        it.showMoreItem = it.type != CarouselType.CATEGORY_TV && it.type != CarouselType.CHANNELS
                        // Posts new Carousel instances built from each stored one, not the stored
                        // objects that later callbacks keep mutating.
                        result.add(Carousel(it))
                    }
                }
            }

            resultLiveData.postValue(Resource.success(result))
        }
    }

    /**
     * First page only: offset 0, at most 20 items.
     */
    private fun loadAdultMovies(carousel: Carousel) {
        val request = GetAdultMoviesRequest(
                mDatabase.purchasedMovieDao(),
                carousel.dataSource ?: "",
                0,
                20
        )

        request.executeAsync(AdultMoviesCallback(carousel))
    }

    /**
     * Same 20-item first page as adult movies, plus the carousel filter as query params.
     */
    private fun loadBestRatedMovies(carousel: Carousel, params: MultiValueMap<String, String>?) {
        val request = GetBestRatedMoviesRequest(
                mDatabase.purchasedMovieDao(),
                carousel.dataSource ?: "",
                0,
                20, params
        )

        request.executeAsync(BestRatedCallback(carousel))
    }

    private fun loadCarousels() {
        // Returns early while the recordings resource reports empty; the next recordings or
        // carousel emission calls this again.
        if (recordingsLiveData.value?.isEmpty() == true) return

        val currentCarousels = synchronized(this) {
            // A null mapped value (error, or no definitions yet) leaves carousels null, and that
            // is published as loading below.
            carousels = mergedCarousels.value
            carousels
        }

        if (currentCarousels != null) {
            // Published before any content arrives, so preset-visible rows show in LOADING state,
            // while login-only rows stay hidden until their own load finds data.
            publishVisibleCarousels()
        } else {
            resultLiveData.postValue(Resource.loading())
        }

        // Every request is started while holding the lock. Their callbacks lock again later, on
        // other threads, when they copy results back.
        synchronized(this) {
            carousels?.forEach {
                when (it.type) {
                    CarouselType.CHANNELS -> loadChannels(it)

                    CarouselType.CATEGORY_TV, CarouselType.LIST -> {
                        val params = it.filter?.toQueryParams()
                        loadCarouselLists(it, params)
                    }

                    CarouselType.PROGRAMS -> loadPrograms(it)
                    // Series rows fetch up to 199 programs instead of the default 20.
                    CarouselType.PROGRAMS_SERIES -> loadPrograms(it, 199)
                    CarouselType.HISTORY -> loadContentHistory(it)
                    CarouselType.RECORDINGS -> loadRecordings(it)
                    CarouselType.PURCHASED -> loadPurchasedMovies(it)
                    CarouselType.USER_SERIES -> loadUserSerials(it)
                    CarouselType.MOVIES -> {
                        val params = it.filter?.toQueryParams()

                        // Adults-only rows use the adult request. Rows whose slug contains one
                        // fixed fragment use the best-rated request. All other movie rows use the
                        // plain catalogue request.
                        if (it.options?.containsKey("adultsOnly") == true)
                            loadAdultMovies(it)
                        else if (it.slug?.contains("nejlepe-hodnocene") == true)
                            loadBestRatedMovies(it, params)
                        else
                            loadMovies(it, params)
                    }
                    CarouselType.PROMO -> {
                        // Logged-out users, and users with no last played channel, get the fixed
                        // fallback key, which loadStream turns into an empty stream.
                        val lastPlayed = when {
                            UserSessionStore.isLoggedIn() -> {
                                UserSessionStore.lastPlayedChannel ?: "O2 Info"
                            }
                            else -> "O2 Info"
                        }
                        loadStream(lastPlayed)
                    }
                    else -> {
                        // Every type the mapper keeps has a branch above, so mapper output never
                        // reaches here.
                        throw IllegalStateException("Trying to load data to unsupported Carousel: ${it.type}")
                    }
                }
            }
        }
    }

    private fun loadChannels(carousel: Carousel) {
        channelSource.fetchChannelsWithLive(ChannelsCallback(carousel))
    }

    /**
     * Fetches the first 20 history entries from offset 0.
     */
    private fun loadContentHistory(carousel: Carousel) {
        val request = GetContentHistoryRequest(
                0,
                20
        )
        request.executeAsync(ContentHistoryCallback(carousel))
    }

    private fun loadCarouselLists(carousel: Carousel, params: MultiValueMap<String, String>?) {
        // The category and list carousels pass only their filter params; they send no data source.
        val request = GetCarouselListsRequest(params)
        request.executeAsync(CarouselListsCallback(carousel))
    }

    private fun loadMovies(carousel: Carousel, params: MultiValueMap<String, String>?) {
        val request = GetMoviesRequest(
                mDatabase.purchasedMovieDao(),
                carousel.dataSource ?: "",
                0,
                20,
                params
        )

        request.executeAsync(MoviesCallback(carousel))
    }

    private fun loadPurchasedMovies(carousel: Carousel) {
        // First 20 purchased movies, read through the database-backed request.
        GetPurchasedMoviesRequest(mDatabase, 0, 20)
                .executeAsync(PurchasedMoviesCallback(carousel))
    }

    private fun loadUserSerials(c: Carousel) {
        // A request that throws hides the carousel, like the branch without history.
        doAsync({
            c.state = CarouselState.LOADED
            c.extras = Carousel.Extras(false, ArrayList())
            replaceCarousel(c)
            publishVisibleCarousels()
        }) {

            // Blocking calls inside doAsync. Up to 199 history entries are read, and their content
            // ids become the query for the user's serials.
            val contentHistoryRequest = GetContentHistoryRequest(0, 199)
            val r = contentHistoryRequest.execute()
            val body = r.body() as GetContentHistoryResponse?
            if (r.isSuccessful() && body?.contentHistories?.isNotEmpty() == true) {
                // Reached only when the body has at least one history entry.
                val contentIds = body?.contentHistories?.map { it.contentId }?.let { ArrayList(it) }
                val episodesRequest = GetUserSerialsRequest(contentIds)
                val r = episodesRequest.execute()

                // Any failure leaves the row loaded and hidden, the same way as a history request
                // that returns nothing.
                if (r.isSuccessful) {
                    c.state = CarouselState.LOADED
                    c.extras = Carousel.Extras(r.body()?.result?.isNotEmpty()
                            ?: false, r.body()?.result)
                    replaceCarousel(c)
                } else {
                    c.state = CarouselState.LOADED
                    c.extras = Carousel.Extras(false, ArrayList())
                    replaceCarousel(c)
                }

            } else {
                c.state = CarouselState.LOADED
                c.extras = Carousel.Extras(false, ArrayList())
                replaceCarousel(c)
            }

            // Runs after every branch; the lock and postValue make publishing from this background
            // thread work.
            publishVisibleCarousels()
        }
    }

    private fun loadStream(channelKey: String) {
        doAsync {
            // Both the fixed fallback key and a cache miss give an empty stream.
            val stream = if (channelKey != "O2 Info") streamCache.getStream(channelKey)
                    ?: StreamFactory.empty() else StreamFactory.empty()
            streamLiveData.postValue(stream)
        }
    }

    /**
     * If the alternate filter has a list of future flags, one blocking fetch runs per flag and the
     * results are merged. Example: flags [true, false] with limit 20 fetch up to 20 future and 20
     * past programs, then sort all 40 by ascending start. With no alternate filter, a single async
     * request uses the carousel's own filter.
     */
    private fun loadPrograms(c: Carousel, limit: Int? = 20) {
        val future = c.alternateFilter?.isFuture
        if (future != null) {
            doAsync {
                val allPrograms = mutableListOf<Program>()
                try {
                    future?.forEach { f -> allPrograms.addAll(fetchPrograms(f, c, limit)) }
                } catch (e: Exception) {
                    // A failed fetch leaves the carousel loaded but hidden, like a callback error.
                    allPrograms.clear()
                }
                uiThread {
                    // Results are applied back on the main thread.
                    setCarouselPrograms(c, allPrograms.sortedBy { it.start }.toMutableList())
                }
            }
        } else {
            val request = GetProgramsRequest(
                    c.dataSource ?: "",
                    0,
                    limit,
                    c.filter?.toQueryParams()
            )
            request.executeAsync(ProgramsCallback(c))
        }
    }

    private fun setCarouselPrograms(c: Carousel, programs: List<Program>?) {
        // Recordings are linked before publishing, and the row stays visible only if at least one
        // program came back.
        attachPvrPrograms(programs)
        c.state = CarouselState.LOADED
        c.extras = Carousel.Extras(programs?.isNotEmpty()
                ?: false, programs)
        replaceCarousel(c)
        publishVisibleCarousels()
    }

    private fun loadRecordings(c: Carousel) {
        // Up to 199 recordings from offset 0; RecordingsCallback trims them to 20.
        val request = GetRecordingsRequest(0, 199, true)
        request.executeAsync(RecordingsCallback(c))
    }

    fun refresh() {
        // Both repositories reload; their LiveData emit into the mediator, which reruns
        // loadCarousels.
        carouselRepository.refresh()
        recordingsRepository.refresh()
        carouselsLiveData = carouselRepository.getLiveData()
    }

    /**
     * Transformations.map returns a MediatorLiveData, so the cast succeeds and further definition
     * emissions stop reaching the mapper.
     */
    fun detachSources() {
        (mergedCarousels as? MediatorLiveData<*>)?.removeSource(carouselsLiveData)
    }

    /**
     * The only output of the carousel pipeline; consumers observe it rather than the sources.
     */
    fun getCarousels(): LiveData<Resource<List<Carousel>>> = resultLiveData
    fun getStreamLiveData(): LiveData<MediaStream> = streamLiveData

    /**
     * Shared error path: a failed request marks the row loaded with no items and hides it, so it
     * does not linger as a placeholder.
     */
    private abstract inner class CarouselCallback<T>(protected val carousel: Carousel) :
            RequestCallback<T>() {

        override fun onError(apiException: ApiException) {
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(false, ArrayList())
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    private inner class BestRatedCallback(carousel: Carousel) :
            CarouselCallback<GetBestRatedMoviesResponse>(carousel) {
        /**
         * The row stays visible only when at least one best-rated item came back.
         */
        override fun onSuccess(response: GetBestRatedMoviesResponse?) {
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(response?.bestRated?.isNotEmpty() ?: false, response?.bestRated)
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    private inner class AdultMoviesCallback(carousel: Carousel) :
            CarouselCallback<GetAdultMoviesResponse>(carousel) {
        override fun onSuccess(response: GetAdultMoviesResponse?) {
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(response?.adultCatalogue?.items?.isNotEmpty()
                    ?: false, response?.adultCatalogue?.items)
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    /**
     * Turns the definitions resource into the mutable carousel list, or null on error. It runs on
     * each emission, reading login, adult restriction and set-top mode at that moment, so changes
     * to these apply only on the next emission.
     */
    private object CarouselMapper : Function<Resource<List<Carousel>>, MutableList<Carousel>?> {
        override fun apply(input: Resource<List<Carousel>>?): MutableList<Carousel>? {
            if (input?.isError() == true) return null

            val carousels = LinkedList<Carousel>()
            val isLoggedIn = UserSessionStore.isLoggedIn()
            val isAdultRestricted = UserSessionStore.isAdultContentRestricted()
            // Set-top mode counts as on when the setting is absent.
            val setTopMode = Settings.INSTANCE.getBoolean(SettingKeys.SET_TOP_MODE, true)

            if (input?.data != null) {
                input?.data?.forEach {

                    when {
                        // Retypes program rows by slug. A PROGRAM_TILE row with one fixed fragment
                        // becomes HISTORY, and any other program row whose slug contains "season"
                        // becomes PROGRAMS_SERIES. The first matching condition wins.
                        it.type == CarouselType.PROGRAMS && it.listType == ListType.PROGRAM_TILE && it.slug?.contains("rozkoukane") == true -> it.type = CarouselType.HISTORY
                        it.type == CarouselType.PROGRAMS && it.slug?.contains("season") == true -> it.type = CarouselType.PROGRAMS_SERIES
                    }

                    // Adults-only rows are kept only when adult content is restricted and set-top
                    // mode is off. Example: restricted true with set-top false keeps the row;
                    // every other combination drops it.
                    if (it.options?.containsKey("adultsOnly") == true) {
                        if (!isAdultRestricted || setTopMode)
                            return@forEach
                    }

                    // initialize all as visible for first run
                    it.state = CarouselState.LOADING
                    // Sets Extras with visible true and no items. The login-only branch below then
                    // flips that to false.
                    it.extras = Carousel.Extras(true , null)

                    when (it.type) {
                        CarouselType.CHANNELS,
                        CarouselType.CATEGORY_TV,
                        CarouselType.PROGRAMS,
                        CarouselType.PROGRAMS_SERIES,
                        CarouselType.LIST -> Unit

                        // These need login. Logged-out users never get them; logged-in users get
                        // them hidden until a load finds data. The promo row's load feeds Home's
                        // preview card instead, so it stays out of the list.
                        CarouselType.HISTORY,
                        CarouselType.RECORDINGS,
                        CarouselType.PURCHASED,
                        CarouselType.USER_SERIES,
                        CarouselType.MOVIES,
                        CarouselType.PROMO ->
                            // if user is not logged in, we hide these carousels
                            if (isLoggedIn) it.extras!!.isVisible = false else return@forEach

                        CarouselType.LIST -> Unit

                        else -> return@forEach
                    }

                    // the home page category list is shown as a TV category carousel
                    if (it.type == CarouselType.LIST) {
                        // One fixed slug turns the list row into a TV category carousel; that type
                        // skips the show-more item when published.
                        if (it.slug != null && it.slug == "hp-kategorie") {
                            it.type = CarouselType.CATEGORY_TV
                        }
                    }

                    carousels.add(it)
                }
            }

            return carousels
        }
    }

    private inner class ContentHistoryCallback(carousel: Carousel) :
            CarouselCallback<GetContentHistoryResponse>(carousel) {
        override fun onSuccess(response: GetContentHistoryResponse?) {
            // History items get their recordings linked before the row is published.
            attachPvrPrograms(response?.contentHistories)
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(response?.contentHistories?.isNotEmpty()
                    ?: false, response?.contentHistories)
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    private inner class CarouselListsCallback(carousel: Carousel) :
            CarouselCallback<CarouselListResponse>(carousel) {
        override fun onSuccess(response: CarouselListResponse?) {
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(response?.result?.isNotEmpty()
                    ?: false, response?.result)
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    private inner class MoviesCallback(carousel: Carousel) :
            CarouselCallback<GetMoviesResponse>(carousel) {
        override fun onSuccess(response: GetMoviesResponse?) {
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(response?.catalogue?.items?.isNotEmpty()
                    ?: false, response?.catalogue?.items)
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    private inner class PurchasedMoviesCallback(carousel: Carousel) :
            CarouselCallback<MoviesResponse>(carousel) {
        override fun onSuccess(response: MoviesResponse?) {
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(response?.entities?.isNotEmpty()
                    ?: false, response?.entities?.map { it.toMovie() })
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

    private inner class ChannelsCallback(carousel: Carousel) :
            CarouselCallback<ChannelsResponse>(carousel) {

        override fun onSuccess(response: ChannelsResponse?) {

            // matchChannels reads the database, so it runs on a background thread; the carousel
            // update then goes back to the main thread.
            doAsync {
                val channels = matchChannels(response?.result)

                uiThread {
                    carousel.state = CarouselState.LOADED
                    carousel.extras = Carousel.Extras(channels?.isNotEmpty()
                            ?: false, channels)
                    replaceCarousel(carousel)
                    publishVisibleCarousels()
                }
            }
        }
    }

    private inner class ProgramsCallback(carousel: Carousel) :
            CarouselCallback<EpgGroupedResponse>(carousel) {
        override fun onSuccess(response: EpgGroupedResponse?) {
            setCarouselPrograms(carousel, response?.result)
        }
    }

    private inner class RecordingsCallback(carousel: Carousel) :
            CarouselCallback<GetRecordingsResponse>(carousel) {
        override fun onSuccess(response: GetRecordingsResponse?) {
            // Sorts by expiration, latest first, and drops recordings that have not started yet.
            // It keeps at most 20. Example: 25 started recordings publish the 20 with the latest
            // expiration; 3 publish all 3.
            val recordings = response?.entities?.sortedByDescending { it.expirationTime }
                    ?.filter { it.startTime < System.currentTimeMillis() }?.let { ArrayList(it) }
            val publishedRecordings =
                    recordings?.subList(0, recordings.size.coerceAtMost(20))
            carousel.state = CarouselState.LOADED
            carousel.extras = Carousel.Extras(publishedRecordings?.isNotEmpty()
                    ?: false, publishedRecordings)
            replaceCarousel(carousel)
            publishVisibleCarousels()
        }
    }

}
