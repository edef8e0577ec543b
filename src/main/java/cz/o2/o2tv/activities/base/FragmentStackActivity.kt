/*
 * Screens are swapped as fragments in R.id.container through the support fragment manager, and the
 * action bar's up arrow is turned on when a subclass returns true from showsHomeAsUp. A press on
 * that arrow goes to onBackPressed, so it acts like the back button.
 */
package cz.o2.o2tv.activities.base

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cz.o2.o2tv.R

/**
 * An activity that stacks its screens as fragments in R.id.container.
 */
abstract class FragmentStackActivity : BaseActivity(), FragmentReplacer {

    protected open fun showsHomeAsUp() = false

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // This runs after onCreate, so a toolbar that a subclass sets in onCreate is already the
        // action bar here.
        supportActionBar?.setDisplayHomeAsUpEnabled(showsHomeAsUp())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && showsHomeAsUp()) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun replaceFragment(fragment: Fragment, enterAnimation: Int, exitAnimation: Int,
                                 popBackStackInclusive: Boolean, addToBackStack: Boolean) {
        if (popBackStackInclusive) {
            // A null name with INCLUSIVE pops every back stack entry, so back cannot return to an
            // earlier screen.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        supportFragmentManager.beginTransaction().apply {
            // The same pair serves enter/exit and popEnter/popExit, so going back replays these
            // animations; 0 means none.
            setCustomAnimations(enterAnimation, exitAnimation, enterAnimation, exitAnimation)
            replace(R.id.container, fragment)
            if (addToBackStack) {
                addToBackStack(null)
            }
        }.commit()
    }
}
