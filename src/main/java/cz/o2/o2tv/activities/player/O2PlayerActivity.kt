/*
 * Plays one piece of content chosen from the launching intent's extras and hosts it in a player
 * fragment. loadStreamFragment hands the first matching extra to PlaybackViewModel, and
 * observeViewModel shows a CustomPlayerFragment each time the view model publishes non-null stream
 * data, then asks it to clear that data. The cast callbacks either relaunch the same content on
 * Chromecast through PlayerLauncher and close this screen, or replay a program here.
 * Picture-in-picture starts when the user leaves the app, and the pictureInPictureExited flag, set
 * on leaving that mode, decides in finish whether the whole task is removed.
 */
package cz.o2.o2tv.activities.player

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cz.pelvalin.o2.o2tv.player.PlayerActivity
import cz.pelvalin.o2.o2tv.player.model.MediaStream
import cz.o2.o2tv.R
import cz.o2.o2tv.browse.player.CustomPlayerFragment
import cz.o2.o2tv.browse.player.CustomPlayerFragment.CastCallback
import cz.o2.o2tv.core.models.Settings
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.Movie
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.player.events.PlaybackEventSource
import cz.o2.o2tv.viewmodel.PlaybackViewModel
import cz.o2.o2tv.utils.PlayerLauncher

class O2PlayerActivity : PlayerActivity(), PlaybackEventSource, CastCallback {

    /**
     * Assigned in setupViews; observeViewModel and every playback call read it, so they fail with
     * an uninitialized-property error if they run before that assignment.
     */
    private lateinit var viewModel: PlaybackViewModel

    private fun observeViewModel() {
        viewModel.streamData.observe(this, Observer {
            if (null != it) {
                showFragment(
                    CustomPlayerFragment.newInstance(
                        it,
                        true
                    )
                )
                // Asked to clear right after the fragment is shown, so the same stream is not
                // handed to a new fragment again; the null check above skips empty values.
                viewModel.clearStream()
            }
        })
    }

    override fun shouldTrack(): Boolean {
        return true
    }

    override fun getStreamId(): String = "Přehrávání"

    override fun loadStreamFragment(savedInstanceState: Bundle?) {
        // Keys are tried in this fixed order and only the first one present is played; with none
        // present nothing is requested. A present key whose value is null makes the cast or the !!
        // throw.
        if (intent.hasExtra("stream-83q3")) {
            viewModel.setStream(intent.getSerializableExtra("stream-83q3") as MediaStream)
        } else if (intent.hasExtra("program-s82")) {
            viewModel.playProgram(intent.getParcelableExtra<Program>("program-s82")!!)
        } else if (intent.hasExtra("channel-93424")) {
            viewModel.playChannel(intent.getParcelableExtra<Channel>("channel-93424")!!)
        } else if (intent.hasExtra("movie-awd23")) {
            viewModel.playMovie(intent.getParcelableExtra<Movie>("movie-awd23")!!)
        } else if (intent.hasExtra("movie-trailer_sx42")) {
            viewModel.playTrailer(intent.getParcelableExtra<Movie>("movie-trailer_sx42")!!)
        } else if (intent.hasExtra("pvr-program-n26a")) {
            viewModel.playPvrProgram(intent.getParcelableExtra<PvrProgram>("pvr-program-n26a")!!)
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(PlaybackViewModel::class.java)
    }

    override fun onStart() {
        super.onStart()
        attachCast()
    }

    override fun finish() {
        // Runs on every way out, including the finish at the end of onCastPosition.
        detachCast()
        // Once picture-in-picture has been left, the whole task goes away with the activity.
        if (pictureInPictureExited && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.finishAndRemoveTask()
        } else {
            super.finish()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun createPipParamsBuilder(): PictureInPictureParams.Builder {
        // Fixed at 16:9 whatever the stream's own shape is.
        val aspectRatio = Rational(16, 9)

        return PictureInPictureParams.Builder()
            .setAspectRatio(aspectRatio)
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comes after super.onCreate because observeViewModel reads the lateinit viewModel, which
        // setupViews must have assigned first.
        observeViewModel()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so loadStreamFragment and onCastPosition read the new extras;
        // without it they would keep playing or casting the first intent's content. null stands
        // for no saved state.
        setIntent(intent)
        loadStreamFragment(null)
    }

    /**
     * Set once the activity leaves picture-in-picture and never reset, so every later finish
     * removes the task on API 26 and up.
     */
    private var pictureInPictureExited = false

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Only a change out of the mode sets the flag; entering it leaves the flag as it was.
        if (!isInPictureInPictureMode) pictureInPictureExited = true
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()

        val packageManager = packageManager
        // Comparing with true treats a null package manager as no PiP support.
        if (packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true) {
            // Enter PIP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                Settings.INSTANCE.getBoolean(R.string.profile_key_picture_in_picture_mode, true)
            ) {
                enterPictureInPictureMode(createPipParamsBuilder().build())
            }
        }
    }

    // Hands the current content over to the Chromecast player and closes this screen.
    override fun onCastPosition(position: Long) {
        // Uses the same key order as loadStreamFragment. Only program, movie and PVR content carry
        // the position (player milliseconds; the launcher's watch position is seconds). Stream,
        // channel and trailer start without it.
        if (intent.hasExtra("stream-83q3")) {
            PlayerLauncher.INSTANCE.launchStream(
                this,
                intent.extras?.get("stream-83q3") as MediaStream,
                PlayerLauncher.ForcePlayer.CHROMECAST
            )
        } else if (intent.hasExtra("program-s82")) {
            // For example a position of 90500 ms becomes 90 s, with the remaining 500 ms dropped
            // by integer division.
            PlayerLauncher.INSTANCE.launchProgram(
                this,
                intent.extras?.get("program-s82") as Program,
                PlayerLauncher.ForcePlayer.CHROMECAST,
                position / 1000
            )
        } else if (intent.hasExtra("channel-93424")) {
            PlayerLauncher.INSTANCE.launchChannel(
                this,
                intent.extras?.get("channel-93424") as Channel,
                PlayerLauncher.ForcePlayer.CHROMECAST
            )
        } else if (intent.hasExtra("movie-awd23")) {
            PlayerLauncher.INSTANCE.launchMovie(
                this,
                intent.extras?.get("movie-awd23") as Movie,
                false,
                PlayerLauncher.ForcePlayer.CHROMECAST,
                position / 1000
            )
        } else if (intent.hasExtra("movie-trailer_sx42")) {
            PlayerLauncher.INSTANCE.launchMovie(
                this,
                intent.extras?.get("movie-trailer_sx42") as Movie,
                true,
                PlayerLauncher.ForcePlayer.CHROMECAST,
                null
            )
        } else if (intent.hasExtra("pvr-program-n26a")) {
            PlayerLauncher.INSTANCE.launchPvrProgram(
                this,
                intent.extras?.get("pvr-program-n26a") as PvrProgram,
                PlayerLauncher.ForcePlayer.CHROMECAST,
                position / 1000
            )
        }
        // Runs even when no known key matched and nothing was launched.
        finish()
    }

    /**
     * Keeps this screen and asks the view model to play the program from the given position
     * (player milliseconds; stream offsets are seconds).
     */
    override fun onCastProgram(program: Program, position: Long) = viewModel.playProgram(program, position / 1000)
}
