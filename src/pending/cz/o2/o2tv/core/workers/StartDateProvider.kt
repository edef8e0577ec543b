/*
 * Returns the start of today moved back by seven calendar days, recomputed on every call.
 */
package cz.o2.o2tv.core.workers

import util.DateUtils
import java.util.Calendar
import java.util.Date

internal object StartDateProvider : () -> Date {
    override operator fun invoke(): Date = DateUtils.subtract(
            DateUtils.truncateToDay(Date()),
            Calendar.DATE,
            7
    )
}
