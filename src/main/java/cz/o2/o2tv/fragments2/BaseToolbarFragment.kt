/*
 * Gives subclasses a toolbar with a user-profile action, and a flag that tells a first showing
 * apart from a later one. onCreate turns on the options menu. onViewCreated installs the layout's
 * toolbar as the support action bar, and onCreateOptionsMenu then fills it. onResume invalidates
 * the menu, so the profile icon is rebuilt from the current login state each time the fragment
 * resumes. freshStart is true only after a creation without saved state and turns false at the
 * first pause, so it stays false when the view comes back from the back stack.
 */
package cz.o2.o2tv.fragments2

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import cz.pelvalin.mobile.langusta.L
import cz.o2.o2tv.R
import cz.o2.o2tv.activities.profile.MainProfileActivity
import cz.o2.o2tv.core.models.UserSessionStore

abstract class BaseToolbarFragment : BaseFragmentableFragment() {
    /**
     * Property initiated in [onCreate] and being set to false in [onPause] lifecycle method
     * to indicate if this fragment view is shown for the first time since its creation or due to
     * back stack popping.
     */
    var freshStart: Boolean = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A non-null bundle means the fragment is being recreated from saved state, which does not
        // count as a fresh start.
        freshStart = savedInstanceState == null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main_toolbar, menu)

        menu.findItem(R.id.action_user_profile)?.apply {
            setTitle(L.getString("menu.action.user.profile"))
            context?.let { safeContext ->
                val iconResId = if (UserSessionStore.isLoggedIn()) R.drawable.ic_person_logged
                                else R.drawable.ic_person
                icon = ContextCompat.getDrawable(safeContext, iconResId)
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_user_profile -> activity?.let {
                MainProfileActivity.Companion.launch(it, null)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only for the profile item, which is reported as handled even when no activity is
        // attached and nothing is launched.
        return true
    }

    override fun onPause() {
        super.onPause()
        freshStart = false
    }

    override fun onResume() {
        super.onResume()
        activity?.invalidateOptionsMenu() // Update main menu item - user profile
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val safeView = getView()
        safeView?.let {
            (it.findViewById<View>(R.id.toolbar) as? Toolbar)?.apply {
                if (activity is AppCompatActivity) {
                    (activity as AppCompatActivity).setSupportActionBar(this)
                }
            }
        }
    }
}
