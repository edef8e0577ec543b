package cz.o2.o2tv.core.rest.mediator.responses

import androidx.annotation.Keep

/**
 * Keys of the channels the subscription may play live, play from recordings and record.
 */
@Keep
data class OttChannelsResponse(
    val live: List<String>? = null,
    val pvrPlaying: List<String>? = null,
    val pvrRecording: List<String>? = null
)
