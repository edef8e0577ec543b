/*
 * Turns channels, movies, trailers, EPG programs and PVR recordings into a MediaStream and
 * publishes it through the single streamData LiveData. Each play method builds its stream inside
 * doAsync. On success it posts the stream, records analytics and, for the channel, program and PVR
 * paths, the last played channel. On failure it shows a localized toast on the UI thread.
 * playChannel finds the current program and hands it to playProgram with a callback. playProgram
 * chooses between a live and a catchup stream, and may first fetch program details before
 * delivering.
 */
package cz.o2.o2tv.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.analytics.FirebaseAnalytics
import cz.pelvalin.mobile.langusta.L
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.o2.o2tv.carousel2.ChannelDatabaseRepository
import cz.o2.o2tv.carousel2.ProgramDetailSource
import cz.o2.o2tv.carousel2.ProgramRepository
import cz.o2.o2tv.carousel2.StreamFactory
import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.GsonHolder
import cz.o2.o2tv.config.Resource
import cz.o2.o2tv.config.UrlBuilder
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.extensions.DateUtilsKt.formatUserProperties
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Date

class PlaybackViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)
    private val repository = ChannelDatabaseRepository.getInstance(database)
    private val analytics = FirebaseAnalytics.getInstance(application)

    /**
     * Exposed as read-only LiveData but created as MutableLiveData, which is why every writer
     * casts it back. Background paths use postValue, while clearStream and setStream assign value
     * directly and so must be called on the main thread.
     */
    val streamData: LiveData<MediaStream> = MutableLiveData()

    fun clearStream() {
        (streamData as MutableLiveData<MediaStream>).value = null
    }

    /**
     * Tries to play the channel's current program loaded from the database.
     */
    fun playChannel(channel: Channel) {
        // If no program is found for the channel at the current time, the let block is skipped and
        // neither a stream nor a toast follows.
        doAsync {
            ProgramRepository.getInstance(AppDatabase.getInstance(getApplication()))
                    .getProgramAt(channel.channelKey, System.currentTimeMillis())?.let {
                // Because a callback is supplied, playProgram only hands the stream back and does
                // not post it itself. Posting and the "use_live" analytics therefore happen here
                // instead of under the program analytics.
                playProgram(it) { stream ->
                    if (stream != null) {
                        UserSessionStore.lastPlayedChannel = channel.channelKey
                        analytics.setUserProperty("use_live", formatUserProperties(Date()))
                        analytics.logEvent("channel_watch_started", null)
                        (streamData as MutableLiveData<MediaStream>).postValue(stream)
                    } else {
                        uiThread {
                            Toast.makeText(getApplication(), L.getString("player.error.unable_to_play_channel"), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
    }

    fun playMovie(movie: Movie) {
        doAsync {
            val factory = StreamFactory()
            // A null stream from the factory makes the elvis branch show the movie error toast. A
            // non-null stream yields Unit from let, so the toast is skipped.
            factory.createMovieStream(movie.entityId, movie.title, movie.playTime,
                        description = movie.description, cover = movie.cover)?.let {
                analytics.setUserProperty("use_vod", formatUserProperties(Date()))
                analytics.logEvent("vod_watch_started", null)
                (streamData as MutableLiveData<MediaStream>).postValue(it)
            } ?: uiThread { Toast.makeText(getApplication(), L.getString("player.error.unable_to_play_movie"), Toast.LENGTH_LONG).show() }
        }
    }

    fun playTrailer(movie: Movie) {
        doAsync {
            val factory = StreamFactory()
            // Trailers post the stream without any analytics or last-channel bookkeeping.
            factory.createTrailerStream(movie.entityId, movie.title, movie.description, movie.cover)?.let {
                (streamData as MutableLiveData<MediaStream>).postValue(it)
            } ?: uiThread { Toast.makeText(getApplication(), L.getString("player.error.unable_to_play_trailer"), Toast.LENGTH_LONG).show() }
        }
    }

    fun playProgram(program: Program, offset: Long? = null, callback: ((MediaStream?) -> Unit)? = null) {
        doAsync {
            val factory = StreamFactory()
            val now = System.currentTimeMillis()
            val stream = when {
                // Example: start=1000, end=2000 and now=1500 satisfies both bounds, so a live
                // stream is built; the offset argument is not used here.
                program.end > now && program.start <= now -> {
                    // program is running now: live stream
                    factory.createLiveStream(program.channelKey, program.name,
                            UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, program.getTitlePicture()),
                            program.start, program.end, program.epgId,
                            program.longDescription)
                }

                // With end=2000 and now=2500 the program is over and a catchup stream is built,
                // using offset. A program starting in the future falls to the null branch. So does
                // one where start equals now but end does not exceed it.
                program.end <= now && program.start < now -> {
                    // program has already ended

                    // load channel info for replay stream
                    val channel = repository.getChannel(program.channelKey)
                    // and load replay stream
                    factory.createCatchupStream(program.channelKey, program.name,
                            UrlBuilder.INSTANCE.joinUrl(AppPreferences.UrlConfig.imageBaseUri, program.getTitlePicture()),
                            program.start, program.end, program.epgId, offset,
                            program.longDescription, channel)
                }

                else -> {
                    null
                }
            }

            // Local helper that captures stream and callback. loadedProgram is null when the
            // detail fetch fails, so no dimensions header is added.
            fun showProgram(loadedProgram: Program? = null) {
                // create extra stream headers if needed and then notify using callback or by posting value
                loadedProgram?.let {
                    // The main program and each subchannel's program are serialized together into
                    // the "dimensions" header. Their subchannels fields are set to null first,
                    // which mutates these objects, so the JSON holds a flat list without nesting.
                    // The header is only written when stream and its headers are both non-null.
                    it.subchannels?.let { list ->
                        val allPrograms = listOf(it) + list.mapNotNull { it.program }
                        allPrograms.forEach { it.subchannels = null }
                        stream?.headers?.put("dimensions", GsonHolder.gson.toJson(allPrograms))
                    }
                }

                // When a callback is given it receives the stream, which may be null, and nothing
                // else runs here. Otherwise the success branch sets lastPlayedChannel from
                // loadedProgram, so after a failed detail fetch it is set to null.
                callback?.let { it(stream) } ?: if (stream != null) {
                    UserSessionStore.lastPlayedChannel = loadedProgram?.channelKey
                    analytics.setUserProperty("use_timeshift", formatUserProperties(Date()))
                    analytics.logEvent("program_watch_started", null)
                    (streamData as MutableLiveData<MediaStream>).postValue(stream)
                } else {
                    // error
                    uiThread {
                        Toast.makeText(getApplication(), L.getString("player.error.unable_to_play_program"), Toast.LENGTH_LONG).show()
                    }
                }
            }

            uiThread {
                // Multi-programs without a subchannel list trigger a detail fetch. The observer is
                // registered inside uiThread because observeForever must be called on the main
                // thread.
                if (program.multi && program.subchannels == null) {
                    val source = ProgramDetailSource(program.epgId)
                    source.liveData.observeForever(object : Resource.ResourceObserver<Program>() {
                        override fun onSuccess(data: Program?) {
                            showProgram(data)
                        }

                        override fun onError(code: Int, message: String?) {
                            showProgram()
                        }

                        // An empty detail result calls showProgram from no path, so neither the
                        // callback, a posted stream nor a toast follows.
                        override fun onEmpty() {
                        }
                    })
                } else {
                    // directly handle loaded program
                    showProgram(program)
                }
            }
        }
    }

    fun playPvrProgram(pvrProgram: PvrProgram) {
        doAsync {
            val factory = StreamFactory()
            val channel = repository.getChannel(pvrProgram.channelKey)
            // The end time is startTime plus realPlayTime multiplied by 1000. For example,
            // realPlayTime 3600 adds 3,600,000 to startTime.
            val stream = factory.createPvrStream(pvrProgram.channelKey, pvrProgram.title,
                    pvrProgram.landscape, pvrProgram.startTime,
                    pvrProgram.startTime + (pvrProgram.realPlayTime.toLong() * 1000),
                    pvrProgram.pvrProgramId, pvrProgram.epgId,
                    longDescription = pvrProgram.longDescription, channel = channel)

            // The PVR success path sets the "use_pvr" user property but logs no event.
            if (stream != null) {
                UserSessionStore.lastPlayedChannel = pvrProgram.channelKey
                analytics.setUserProperty("use_pvr", formatUserProperties(Date()))
                (streamData as MutableLiveData<MediaStream>).postValue(stream)
            } else {
                uiThread {
                    Toast.makeText(getApplication(), L.getString("player.error.unable_to_play_pvr_program"), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Assigns synchronously, so callers must be on the main thread, unlike the postValue calls
     * made from the doAsync blocks.
     */
    fun setStream(stream: MediaStream) {
        (streamData as MutableLiveData<MediaStream>).value = stream
    }
}
