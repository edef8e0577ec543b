package cz.o2.o2tv.activities.base

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import cz.o2.o2tv.R

/**
 * A profile screen: a toolbar with the up arrow over one fragment in R.id.container.
 */
abstract class ProfileActivity : FragmentStackActivity() {

    override fun showsHomeAsUp() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_pane)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
}
