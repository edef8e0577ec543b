package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

/**
 * The recording quota of the user, in seconds.
 */
@Keep
data class RecordingsInfo(val recordingTimeUsed: Int, val recordingTimeRemaining: Int, val permanentRecordingTimeUsed: Int)
