package cz.pelvalin.o2.o2tv.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cz.pelvalin.o2.o2tv.player.model.MediaStream

/**
 * Full-screen player screen. By default it plays the "stream" extra in a PlayerFragment;
 * subclasses load their own content in loadStreamFragment.
 */
open class PlayerActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, stream: MediaStream) {
            context.startActivity(Intent(context, PlayerActivity::class.java).putExtra("stream", stream))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews(savedInstanceState)
        loadStreamFragment(savedInstanceState)
    }

    open fun setupViews(savedInstanceState: Bundle?) {
    }

    open fun loadStreamFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            showFragment(PlayerFragment.newInstance(intent.getSerializableExtra("stream") as MediaStream, true))
        }
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    /**
     * Hooks for subclasses that hand playback over to a cast device.
     */
    open fun attachCast() {
    }

    open fun detachCast() {
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content)
        if ((fragment as? PlayerFragment)?.onBackPressed() != true) super.onBackPressed()
    }
}
