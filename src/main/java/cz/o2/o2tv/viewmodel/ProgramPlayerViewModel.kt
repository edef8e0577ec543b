/*
 * Each play method builds an HLS stream with StreamFactory on a background thread and posts it to
 * streamLiveData, or shows a localized toast on the main thread when no stream can be built. Once
 * connect has run, each posted stream is sent to a connected cast session: its headers restore the
 * selected program and its dimension list, the media is loaded at its play position, and the
 * pending stream is then cleared. Multi-channel programs carry their sibling programs as JSON
 * under the "dimensions" header. dimensionsLiveData turns these into a selectable list, and a
 * choice is reported through collapseEvent and selectedProgramEvent.
 */
package cz.o2.o2tv.viewmodel

import android.app.Application
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.google.gson.reflect.TypeToken
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.o2.o2tv.player.model.Protocol
import cz.pelvalin.o2.o2tv.player.model.MediaStream as Stream
import cz.o2.o2tv.cast.CastRouteManager
import cz.o2.o2tv.cast.ChromecastHelper
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.cast.player.CastViewModel
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository
import cz.o2.o2tv.carousel2.ProgramDetailSource
import cz.o2.o2tv.carousel2.ProgramRepository
import cz.o2.o2tv.carousel2.StreamFactory
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.GsonHolder
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.SingleLiveEvent
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.extensions.toCastMediaData
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.core.models.unity.SubProgram
import cz.o2.o2tv.core.models.view.dimension.Dimension
import cz.o2.o2tv.core.models.view.dimension.HeaderDimension
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * ViewModel that builds player streams for channels, programs, movies and recordings and casts them.
 */
class ProgramPlayerViewModel(application: Application) : CastViewModel(application) {

    /**
     * One-shot signals to the view, emitted through eventLiveData by the cast click listeners and
     * by the playback state observer.
     */
    sealed class Event {
        object CastDevicesEvent : Event()
        object CastStopEvent : Event()
    }

    private val database = AppDatabase.get(application)
    private val repository = ChannelDatabaseRepository.getInstance(database)

    /**
     * Programs offered as dimensions, filled only from the "dimensions" JSON of a stream or of
     * cast media extras.
     */
    private val programsLiveData = MutableLiveData<List<Program>>()
    /**
     * Read only when dimensionsLiveData maps programsLiveData, so it must be set before
     * programsLiveData for the selection flag to show.
     */
    private val selectedEpgId = MutableLiveData<Long>()

    /**
     * Exposed read-only but cast to MutableLiveData internally; holds the stream waiting to be
     * cast until startCastPlayback clears it.
     */
    val streamLiveData: LiveData<Stream> = MutableLiveData()
    val eventLiveData: LiveData<Event> = MutableLiveData()

    val retryClickListener = View.OnClickListener { release() }
    val castDevicesClickListener = View.OnClickListener { (eventLiveData as MutableLiveData).value = Event.CastDevicesEvent }
    /**
     * stop() runs before the event is emitted.
     */
    val castStopClickListener = View.OnClickListener { stop(); (eventLiveData as MutableLiveData).value = Event.CastStopEvent }

    /**
     * Example: programs with epgIds 10 and 11 and a selected id of 11 give a header, item 10
     * unselected and item 11 selected; an empty list gives no header either. Changing
     * selectedEpgId alone does not re-run this map.
     */
    val dimensionsLiveData: LiveData<List<Dimension>> = Transformations.map(programsLiveData) {
        val dimensionHeader = HeaderDimension(L.getString("detail.program.dimensions.title") ?: "")
        val dimensions = it.map { Dimension(it.name, it.epgId.toString(), Dimension.ViewType.ITEM, selectedEpgId.value == it.epgId) }
        if (dimensions.isNotEmpty()) listOf(dimensionHeader) + dimensions else emptyList()
    }

    val collapseEvent = SingleLiveEvent<Boolean>()
    val selectedProgramEvent = SingleLiveEvent<Program>()

    fun playChannel(channel: Channel) {
        doAsync {
            val streamFactory = StreamFactory(Protocol.HLS)
            val programRepository = ProgramRepository.getInstance(AppDatabase.get(getApplication<Application>()))
            val channelProgram = programRepository.getProgramAt(channel.channelKey, System.currentTimeMillis())
            // The colored icon is preferred and the logo URL is the fallback; either is joined to
            // the image base URI, and with neither the URL stays null.
            val imageUrl = channel.images?.coloredIcon?.url?.let { UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, it) }
                    ?: channel.logoUrl?.let { UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, it) }
            // The live stream uses the program airing on the channel at this moment; with no such
            // program the toast below is shown.
            val stream = if (channelProgram == null) null else streamFactory.createLiveStream(channel.channelKey, channelProgram.name ?: "", imageUrl,
                    channelProgram.start!!, channelProgram.end, channelProgram.epgId, null)
            if (stream != null) {
                (streamLiveData as MutableLiveData).postValue(stream)
            } else {
                uiThread {
                    Toast.makeText(getApplication<Application>(), L.getString("player.error.unable_to_play_channel") ?: "", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun playMovie(movie: Movie, timePosition: Long?) {
        doAsync {
            val streamFactory = StreamFactory(Protocol.HLS)
            val stream = streamFactory.createMovieStream(movie.entityId, movie.title, movie.playTime, movie.description, movie.cover, timePosition)
            if (stream != null) {
                (streamLiveData as MutableLiveData).postValue(stream)
            } else {
                uiThread {
                    Toast.makeText(getApplication<Application>(), L.getString("player.error.unable_to_play_movie") ?: "", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun playTrailer(movie: Movie) {
        doAsync {
            val streamFactory = StreamFactory(Protocol.HLS)
            val stream = streamFactory.createTrailerStream(movie.entityId, movie.title, movie.description, movie.cover)
            if (stream != null) {
                (streamLiveData as MutableLiveData).postValue(stream)
            } else {
                uiThread {
                    Toast.makeText(getApplication<Application>(), L.getString("player.error.unable_to_play_trailer") ?: "", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun playProgram(program: Program, startTime: Long?) {
        doAsync {
            val streamFactory = StreamFactory(Protocol.HLS)
            val now = System.currentTimeMillis()
            val stream = when {
                // A program that is airing now plays live, and one that has ended plays as a past
                // program. A future program matches neither branch and shows the error toast.
                program.end > now && program.start <= now -> streamFactory.createLiveStream(program.channelKey, program.name,
                        UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, program.getTitlePicture()),
                        program.start, program.end, program.epgId, program.longDescription)
                // The channel from the local repository is passed so the catch-up stream can use
                // channel data.
                program.end <= now && program.start < now -> {
                    val channel = repository.getChannel(program.channelKey)
                    streamFactory.createCatchupStream(program.channelKey, program.name,
                            UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, program.getTitlePicture()),
                            program.start, program.end, program.epgId, startTime, program.longDescription, channel)
                }
                else -> null
            }

            // Called with the program that has its subchannels, or with null when they could not
            // be loaded, in which case the stream is posted without dimensions.
            val onBuilt: (Program?) -> Unit = { mainProgram ->
                val subchannels = mainProgram?.subchannels
                if (mainProgram != null && subchannels != null) {
                    // Example: main program A with subchannels B and one entry without a program
                    // gives [A, B].
                    val programs = listOf(mainProgram) + subchannels.mapNotNull { it.program }
                    // Clearing each program's subchannels keeps the serialized list flat; this
                    // changes the passed program objects themselves.
                    programs.forEach { it.subchannels = null }
                    // applyExtras later reads this header back into programsLiveData.
                    stream?.headers?.set("dimensions", GsonHolder.gson.toJson(programs))
                }
                if (stream != null) {
                    (streamLiveData as MutableLiveData).postValue(stream)
                } else {
                    uiThread {
                        Toast.makeText(getApplication<Application>(), L.getString("player.error.unable_to_play_program") ?: "", Toast.LENGTH_LONG).show()
                    }
                }
            }

            // A multi program lacking its subchannels is fetched in full first; the source is
            // observed on the main thread, so onBuilt then runs there.
            if (program.multi && program.subchannels == null) {
                uiThread {
                ProgramDetailSource(program.epgId).liveData.observeForever(object : Resource.ResourceObserver<Program>() {
                    override fun onSuccess(result: Program?) {
                        onBuilt(result)
                    }

                    // No stream is posted and no toast is shown when the detail is empty.
                    override fun onEmpty() {
                    }

                    override fun onError(statusCode: Int, errorMessage: String?) {
                        onBuilt(null)
                    }
                })
                }
            } else {
                onBuilt(program)
            }
        }
    }

    fun playPvrProgram(pvrProgram: PvrProgram, startTime: Long?) {
        doAsync {
            val streamFactory = StreamFactory(Protocol.HLS)
            val channel = repository.getChannel(pvrProgram.channelKey)
            // The end time adds realPlayTime scaled by 1000 and truncated to Long to startTime;
            // for example, 90.5 adds 90500.
            val stream = streamFactory.createPvrStream(pvrProgram.channelKey, pvrProgram.title,
                    pvrProgram.landscape, pvrProgram.startTime,
                    pvrProgram.startTime + (pvrProgram.realPlayTime * 1000L).toLong(), pvrProgram.pvrProgramId, pvrProgram.epgId, channel, pvrProgram.longDescription, startTime)
            if (stream != null) {
                (streamLiveData as MutableLiveData).postValue(stream)
            } else {
                uiThread {
                    Toast.makeText(getApplication<Application>(), L.getString("player.error.unable_to_play_pvr_program") ?: "", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun playStream(stream: Stream) {
        // HLS streams are posted unchanged; any other protocol is rebuilt as an HLS live stream.
        if (stream.protocol == Protocol.HLS) {
            (streamLiveData as MutableLiveData).postValue(stream)
        } else {
            doAsync {
                val streamFactory = StreamFactory(Protocol.HLS)
                // The channel_key header and both times must be present or the !! throws inside
                // the background task; a missing epg_id becomes 0, and both times are multiplied
                // by 1000 before use.
                val newStream = streamFactory.createLiveStream(stream.headers!!["channel_key"]!!, stream.name,
                        stream.headers!!["image_uri"], stream.startTimeMs!! * 1000,
                        stream.endTimeMs!! * 1000, stream.headers!!["epg_id"]?.toLong() ?: 0L, null)
                if (newStream != null) {
                    (streamLiveData as MutableLiveData).postValue(newStream)
                } else {
                    uiThread {
                        Toast.makeText(getApplication<Application>(), L.getString("player.error.unable_to_play_program") ?: "", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    fun selectDimension(dimension: Dimension) {
        // Header rows are not selectable; the row id is parsed as a Long epgId, and a non-numeric
        // id throws.
        if (dimension !is HeaderDimension) {
            val program = programsLiveData.value?.firstOrNull { it.epgId == dimension.id?.toLong() }
            if (program != null) {
                selectedEpgId.value = program.epgId
                // The chosen program becomes the main one and the others become its subchannels;
                // for example, from [A(10), B(11), C(12)], choosing 11 gives B subchannels [A, C].
                program.subchannels = programsLiveData.value?.filter { it != program }?.map { SubProgram(it.channelKey, it) }
                // The collapse signal is sent before the selected program is reported.
                collapseEvent.call()
                selectedProgramEvent.value = program
            }
        }
    }

    fun clearCollapse() {
        collapseEvent.call()
    }

    override fun onCleared() {
        super.onCleared()
        // Undoes the registrations made in connect.
        mediaData.removeObserver(mediaDataObserver)
        CastRouteManager.removeListener(::devicesUpdateListener)
    }

    /**
     * Registers the cast devices listener and restarts cast playback whenever the stream changes.
     */
    override fun connect() {
        super.connect()

        CastRouteManager.addListener(::devicesUpdateListener)

        // Every posted stream tries to start cast playback, including the null set by
        // observeDevices, which finds nothing to play.
        streamLiveData.observeForever({ startCastPlayback() })
        // A playing state asks the view to show cast devices.
        playbackState.observeForever { playing ->
            if (playing == true) {
                (eventLiveData as MutableLiveData).value = Event.CastDevicesEvent
            }
        }
        mediaData.observeForever(mediaDataObserver)
    }

    /**
     * Restores the selected program and its dimensions from the extras of the cast media.
     */
    private val mediaDataObserver = Observer<MediaData?> {
        // The selected id is set before the program list so the remapped dimensions mark it; null
        // media clears both.
        selectedEpgId.value = it?.extras?.get("epg_id")?.toLong()
        programsLiveData.value = it?.extras?.get("dimensions")?.let { GsonHolder.gson.fromJson(it, object : TypeToken<List<Program>>() {}.type) as List<Program> } ?: emptyList()
    }

    /**
     * A change in cast routes retries playback of any stream still pending.
     */
    private fun devicesUpdateListener() {
        startCastPlayback()
    }

    private fun applyExtras(stream: Stream) {
        // Same order as in mediaDataObserver: the selection comes first so the mapped dimensions
        // reflect it.
        selectedEpgId.value = stream.headers?.get("epg_id")?.toLong()
        programsLiveData.value = stream.headers?.get("dimensions")?.let { GsonHolder.gson.fromJson(it, object : TypeToken<List<Program>>() {}.type) as List<Program> } ?: emptyList()
    }

    private fun applyPlayPosition(stream: Stream) {
        val castMediaData = stream.toCastMediaData()
        // Media data without a play position starts from 0.
        loadMedia(castMediaData, castMediaData.playPositionMs ?: 0L)
    }

    /**
     * Clears the pending stream and stops listening for device updates.
     */
    private fun observeDevices() {
        (streamLiveData as MutableLiveData).value = null
        // After this, later route changes no longer retry playback until a listener is added
        // again.
        CastRouteManager.removeListener(::devicesUpdateListener)
    }

    private fun startCastPlayback() {
        // Without a connected session the stream stays pending in streamLiveData until a route
        // change or a new stream triggers this again.
        if (ChromecastHelper.isSessionConnected(getApplication<Application>())) {
            // Extras are applied before loading, and the stream is cleared last so it is not
            // loaded twice.
            streamLiveData.value?.let {
                applyExtras(it)
                applyPlayPosition(it)
                observeDevices()
            }
        }
    }
}
