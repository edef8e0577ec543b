package cz.o2.o2tv.activities.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import cz.o2.o2tv.R
import cz.o2.o2tv.extensions2.makeVisible

/**
 * A profile screen: a toolbar with the up arrow over one fragment in R.id.container. A fragment that
 * brings its own toolbar takes the bar's place, and the activity's one is hidden.
 */
abstract class ProfileActivity : FragmentStackActivity() {

    override fun showsHomeAsUp() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_pane)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        findViewById<View>(R.id.appBarLayout).makeVisible(toolbar === findViewById<Toolbar>(R.id.toolbar))
    }
}
