/*
 * Models a trailer stream reply: a setup with title and description, and playlist entries with
 * ids, stream URLs, subtitles and a startover flag. Every field is nullable, so a reader must
 * check each level before reaching the main URL.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

@Keep
internal data class GetTrailerStreamResponse(
    val setup: Setup?,
    val playlist: List<Playlist>?
) {
    @Keep
    data class Setup(
        val title: String?,
        val description: String?
    )

    @Keep
    data class Playlist(
        val type: String?,
        val id: String?,
        val assetId: String?,
        val streamUrls: StreamUrls?,
        val subtitles: List<Any>?,
        val playStartover: Boolean?
    ) {
        @Keep
        data class StreamUrls(
            val main: String?
        )
    }
}
