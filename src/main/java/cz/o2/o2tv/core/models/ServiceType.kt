/*
 * Names seven service kinds, each paired with a fixed string, and gives the companion's base a map
 * from that string back to its constant.
 */
package cz.o2.o2tv.core.models

import cz.o2.o2tv.config.ValueMapHolder

enum class ServiceType(val value: String) {
    VOD_MOVIE(VOD_MOVIE_1),
    VOD_TRAILER(VOD_TRAILER_1),
    NPVR(NPVR_1),
    LIVE_TV(LIVE_TV_1),
    STARTOVER_TV(STARTOVER_TV_1),
    TIMESHIFT_TV(TIMESHIFT_TV_1),
    PAUSE_TV(PAUSE_TV_1);

    /**
     * All seven strings differ, so associateBy yields exactly one entry per constant.
     */
    companion object : ValueMapHolder<String, ServiceType>(
            values().associateBy { it.value }
        )
}

private const val LIVE_TV_1 = "LIVE_TV"

private const val NPVR_1 = "NPVR"

private const val PAUSE_TV_1 = "PAUSE_TV"

private const val STARTOVER_TV_1 = "STARTOVER_TV"

private const val TIMESHIFT_TV_1 = "TIMESHIFT_TV"

private const val VOD_MOVIE_1 = "VOD_MOVIE"

private const val VOD_TRAILER_1 = "VOD_TRAILER"
