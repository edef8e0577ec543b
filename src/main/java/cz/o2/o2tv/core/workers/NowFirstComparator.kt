package cz.o2.o2tv.core.workers

// Orders the given timestamp before all others
internal class NowFirstComparator(private val now: Long) : Comparator<Long> {
    override fun compare(a: Long, b: Long): Int {
        // false sorts before true, so a value equal to now comes first; with now=5, compare(5,3)
        // is -1.
        return compareValues(a != now, b != now)
    }
}
