package cz.o2.o2tv.activities.base

import androidx.fragment.app.Fragment

/**
 * A host that shows one fragment at a time in its container.
 */
interface FragmentReplacer {

    /**
     * Shows the fragment in the container. popBackStackInclusive empties the back stack first;
     * addToBackStack lets back return to the fragment shown before.
     */
    fun replaceFragment(fragment: Fragment, enterAnimation: Int = 0, exitAnimation: Int = 0,
                        popBackStackInclusive: Boolean = false, addToBackStack: Boolean = false)
}
