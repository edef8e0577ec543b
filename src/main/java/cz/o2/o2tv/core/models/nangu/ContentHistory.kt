/*
 * Carries a content item's playback state and descriptive metadata as a data class in which every
 * field has a default. The mutable pvrProgram is annotated @Ignore for Room and is used here only
 * as a fallback image source.
 */
package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep
import androidx.room.Ignore

@Keep
data class ContentHistory(

        val contentHistoryId: Int = 0,

        val contentId: Long = 0,

        val contentDataType: String = "",

        val timestamp: Long = 0L,

        val watchPosition: Double = 0.0,

        val selectedAudio: String = "",

        val selectedAudioStreamIndex: Int? = null,

        val selectedSubtitles: String = "",

        val selectedSubtitlesStreamIndex: Int? = null,

        val fullName: String = "",

        val name: String = "",

        val description: String = "",

        val episodeName: String = "",

        val originalSerialName: String? = "",

        val season: String = "",

        val episodeNumber: String = "",

        val totalEpisodeNumber: String = "",

        val picture: String? = "",

        val genres: List<String>? = null,

        val year: Int = 0,

        val playTime: Double? = 0.0,

        val realPlayTime: Int = 0,

        val recordingState: String = "",

        val purchased: Boolean = false,

        val purchaseExpirationTimestamp: Long = 0L,

        val startTimestamp: Long = 0L,

        val endTimestamp: Long = 0L,

        val channelKey: String = "",

        @field:Ignore
        var pvrProgram: PvrProgram? = null
) {
    /**
     * Uses picture when it is neither null nor blank, and otherwise uses pvrProgram's coverImage
     * under the same test. For example, a picture of " " with no pvrProgram gives null.
     */
    fun getCoverImage(): String? {
        return if (picture.isNullOrBlank().not()) {
            picture
        } else {
            if (pvrProgram?.coverImage.isNullOrBlank().not()) {
                pvrProgram?.coverImage
            } else {
                // Reached when both values are null or blank, or when pvrProgram itself is null.
                null
            }
        }
    }
}
