package cz.pelvalin.o2.o2tv.player

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2
import cz.pelvalin.o2.o2tv.player.connectivity.StreamSelector
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.pelvalin.o2.o2tv.player.viewmodel.PlayerViewModel

/**
 * Base of the player fragments. Plays the "stream" argument, starting it when "auto_play" is
 * set, hands each player error to onError and releases the player when the fragment goes for
 * good.
 */
abstract class BasePlayerFragment : Fragment() {

    lateinit var viewModel: PlayerViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel(PlayerViewModel::class.java)
        // The controller keeps appending to one list, so each error is taken off it once handled.
        viewModel.errors.observe(this, Observer { errors ->
            while (errors?.isEmpty() == false) onError(errors.poll())
        })
    }

    /**
     * A view model kept over a configuration change already plays its stream and is not started
     * again.
     */
    protected open fun <T : PlayerViewModel> createViewModel(clazz: Class<T>): PlayerViewModel {
        val viewModel = ViewModelProvider(this).get(clazz)
        if (viewModel.currentStream.value == null) {
            val arguments = requireArguments()
            viewModel.init(arguments.getSerializable("stream") as MediaStream, createStreamSelector(),
                    createCrossWatchManager(), isPlayOnWifiOnly(), isSdOnly())
            if (arguments.getBoolean("auto_play")) viewModel.play()
        }
        return viewModel
    }

    /**
     * Passed to the player as keepPlaying: playback pauses with a PlayerReleaseException off Wi-Fi.
     */
    protected open fun isPlayOnWifiOnly() = false

    /**
     * Passed to the player as limitBitrate: video is kept to SD.
     */
    protected open fun isSdOnly() = false

    protected open fun createStreamSelector(): StreamSelector? = null

    protected open fun createCrossWatchManager(): CrossWatchManager2? = null

    protected open fun onError(throwable: Throwable?) {
    }

    open fun releasePlayer() {
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) viewModel.release()
    }
}
