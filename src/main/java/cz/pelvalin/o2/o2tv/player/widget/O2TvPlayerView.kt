package cz.pelvalin.o2.o2tv.player.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import cz.pelvalin.o2.o2tv.player.ResourceIds
import cz.pelvalin.o2.o2tv.player.listeners.PlaybackSelectionListener
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.model.StreamType

/**
 * Player view whose controller holds a static control view (VOD, timeshift) and a dynamic one
 * (live, start-over). Only the one that fits the current stream is shown and gets the player.
 */
class O2TvPlayerView(context: Context, attrs: AttributeSet?) : PlayerView(context, attrs) {

    private val staticControls = findViewById<StaticPlayerControlView>(ResourceIds.controls_static)
    private val dynamicControls = findViewById<DynamicPlayerControlView>(ResourceIds.controls_dynamic)

    var controlsView: O2TvPlayerControlView = staticControls
        private set

    fun setControlsByStream(stream: MediaStream?) {
        val controls = if (stream?.type == StreamType.LIVESTREAM || stream?.type == StreamType.STARTOVER) dynamicControls else staticControls
        if (controls !== controlsView) {
            controlsView.player = null
            controlsView.hide()
            controlsView = controls
        }
        controls.show()
        controls.player = player
    }

    override fun setPlayer(player: Player?) {
        super.setPlayer(player)
        controlsView.player = player
    }

    fun setOrientation(orientation: Int) {
        staticControls.orientation = orientation
        dynamicControls.orientation = orientation
    }

    fun setOnLiveStreamChangedListener(listener: PlaybackSelectionListener?) {
        dynamicControls.setOnLiveStreamChangedListener(listener)
    }

    /**
     * Hides the controls, for example while a panel opens over the video or in picture-in-picture.
     */
    fun hideControls() = hideController()
}
