/*
 * Returns the start of today moved forward by eight calendar days, recomputed on every call.
 */
package cz.o2.o2tv.core.workers

import util.DateUtils
import java.util.Calendar
import java.util.Date

internal object EndDateProvider : () -> Date {
    override operator fun invoke(): Date = DateUtils.add(
            DateUtils.truncateToDay(Date()),
            Calendar.DATE,
            8
    )
}
