package cz.o2.o2tv.activities.base

/**
 * Another name of the fragment host role.
 */
typealias ReplaceableFragmentActivity = FragmentReplacer
