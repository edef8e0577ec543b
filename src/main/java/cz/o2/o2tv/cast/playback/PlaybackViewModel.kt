/*
 * Keeps the current cast media's position and duration and derives LiveData flags for rewinding,
 * fast-forwarding and live state. Seek methods turn a step of 15 s, or 3 min backward on live
 * streams, into a 0.0–1.0 fraction of the duration and pass it to the caller's function. Every
 * seek does nothing until setCurrentMedia has set media.
 */
package cz.o2.o2tv.cast.playback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.o2.o2tv.cast.model.MediaData
import cz.o2.o2tv.cast.model.MediaKind

class PlaybackViewModel {

    val canRewind: LiveData<Boolean> = MutableLiveData()
    val isPlayable: LiveData<Boolean> = MutableLiveData()
    val canFastForward: LiveData<Boolean> = MutableLiveData()
    val isLive: LiveData<Boolean> = MutableLiveData()

    private var currentMedia: MediaData? = null
    private var position = 0L
    private var duration = 0L

    init {
        setIfChanged(canRewind, false)
        setIfChanged(canFastForward, false)
        setIfChanged(isPlayable, true)
        setIfChanged(isLive, false)
    }

    /**
     * Writes only when the value differs, so observers see no repeated values; the cast holds
     * because every flag is created as MutableLiveData.
     */
    private fun <T> setIfChanged(data: LiveData<T>, value: T) {
        if (data.value != value) {
            (data as MutableLiveData<T>).value = value
        }
    }

    fun seekForward(seekFunction: (position: Double) -> Unit) {
        val media = currentMedia ?: return
        // Example: position 30000 and duration 120000 give (30000 + 15000) / 120000 = 0.375.
        val dest = when (media.type) {
            MediaKind.LIVESTREAM -> null // no forward seek for live media
            else -> (position + 15000.0) / duration
        }
        dest?.let {
            val normalizedPosition = dest.coerceIn(0.0, 1.0)
            seekFunction(normalizedPosition)
        }
    }

    fun seekToEnd(seekFunction: (position: Double) -> Unit) {
        if (currentMedia == null) return
        seekFunction(1.0)
    }

    fun seekBackward(seekFunction: (position: Double) -> Unit) {
        val media = currentMedia ?: return

        // Example: non-live media at position 10000 gives -5000, which clamps to 0.0, the start.
        val dest = position.toDouble() - when (media.type) {
            MediaKind.LIVESTREAM -> 180000
            else -> 15000
        }
        val normalizedPosition = (dest / duration).coerceIn(0.0, 1.0)

        seekFunction(normalizedPosition)
    }

    fun seekToStart(seekFunction: (position: Double) -> Unit) {
        if (currentMedia == null) return
        seekFunction(0.0)
    }

    fun setCurrentMedia(media: MediaData?) {
        this.currentMedia = media
        media?.let {
            setIfChanged(isLive, it.type == MediaKind.LIVESTREAM)
        }
    }

    fun updateProgress(position: Long, duration: Long) {
        this.position = position
        this.duration = duration

        currentMedia?.let {
            setIfChanged(
                canRewind,
                when (it.type) {
                    // Rewind is enabled only past the same 180000 and 15000 ms steps that
                    // seekBackward uses.
                    MediaKind.LIVESTREAM -> this.position > 180000
                    else -> this.position > 15000
                }
            )

            setIfChanged(
                canFastForward,
                when (it.type) {
                    // Live media never fast-forwards; other media only while more than 15000 ms
                    // remain.
                    MediaKind.LIVESTREAM -> false
                    else -> this.position < this.duration - 15000
                }
            )
        }
    }
}
