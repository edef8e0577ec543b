package cz.o2.o2tv.adapters

/**
 * View types of the EPG grid's header cells; program cells keep type 0.
 */
object CellType {
    const val TIMELINE = 1
    const val CHANNEL = 2
}
