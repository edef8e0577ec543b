/*
 * Downloads an HLS playlist over OkHttp and turns it into a list of MediaPlaylist objects plus
 * per-language audio and subtitle track lists. downloadAndParse reads lines through a
 * ReplayableReader until the first tag that marks the file as a master playlist
 * (#EXT-X-STREAM-INF) or a media playlist (segment tags). It then calls startReplaying so the
 * chosen parser can read the lines already consumed. A master playlist goes to parsePlaylistLines,
 * which builds one MediaPlaylist per variant; a media playlist becomes one MediaPlaylist that
 * reads the rest of the reader itself. loadPlaylists drives the process and publishes the result
 * into mediaPlaylists, with both locking on the instance.
 */
package cz.o2.o2tv.cast.hls

import android.util.Log
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Class for parsing and holding information aout master m3u8 playlist.
 *
 * @param uri         Streamable URI of specified m3u8 playlist.
 * @param mHttpClient OkHttpClient fetching over HTTP.
 * @property mediaPlaylists     A collection of multiple playlists.
 */
internal class HlsPlaylistParser(private val uri: String, private val mHttpClient: OkHttpClient) {
    /**
     * Working list filled by the parsers and reloaded by loadPlaylists; callers only see it
     * through the copy in mediaPlaylists.
     */
    private val playlists = ArrayList<MediaPlaylist>()

    /**
     * Declared read-only but backed by an ArrayList, which loadPlaylists casts to MutableList to
     * replace its contents; the getter takes the same lock as loadPlaylists.
     */
    val mediaPlaylists: List<MediaPlaylist> = ArrayList<MediaPlaylist>()
        @Synchronized
        get
    /**
     * Holds at most one track per language, and only tracks whose LANGUAGE attribute is present,
     * as enforced in parsePlaylistLines.
     */
    private val subtitleTracks = ArrayList<TrackInfo>()
    private val audioTracks = ArrayList<TrackInfo>()

    /**
     * Returns false on any exception or when replay is refused, which makes loadPlaylists retry;
     * reaching the end with no recognised tag returns true but adds nothing.
     */
    private fun downloadAndParse(url: String): Boolean { return try {
        val req = Request.Builder().get().url(url).build()
        val resp = mHttpClient.newCall(req).execute()

        Log.d("M3U8 Master", String.format("Downloaded playlist %s status %d", url, resp.code()))
        val reader = ReplayableReader(InputStreamReader(resp.body()!!.byteStream()))

        while (true) {
            val line = reader.readLine() ?: break

            // Trimming only drives the classification here; once replaying starts, the parsers
            // read the lines again as they were.
            val trimmed_line = line.trim()

            if (trimmed_line.isEmpty())
                continue

            // A variant tag means a master playlist, so the whole file is handed to
            // parsePlaylistLines and the reader is closed even if parsing throws.
            if (trimmed_line.startsWith("#EXT-X-STREAM-INF")) {
                if (!reader.startReplaying()) {
                    reader.close()
                    return false
                }
                try {
                    parsePlaylistLines(reader)
                } finally {
                    reader.close()
                }
                return true
            } else if (trimmed_line.startsWith("#EXT-X-TARGETDURATION") ||
                trimmed_line.startsWith("#EXT-X-MEDIA-SEQUENCE") ||
                trimmed_line.startsWith("#EXTINF") ||
                trimmed_line.startsWith("#EXT-X-KEY") ||
                trimmed_line.startsWith("#EXT-X-BYTERANGE") ||
                trimmed_line == "#EXT-X-DISCONTINUITY" ||
                trimmed_line == "#EXT-X-ENDLIST"
            ) {
                if (!reader.startReplaying()) {
                    return false
                }

                // Bandwidth 0, null codecs and -1 width and height are the same "unknown" values
                // that parsePlaylistLines uses when a variant leaves them out.
                val playlist = MediaPlaylist(uri, 0, null, -1, -1, mHttpClient, reader)
                playlists.add(playlist)
                // The playlist has read the rest and closed the reader.
                return true
            }
        }

        reader.close()
        true
    } catch (e: Exception) {
        Log.e("M3U8 Master", "Exception during m3u8 parseAll on uri $url", e)
        false
    } }

    @Throws(Exception::class)
    private fun parsePlaylistLines(reader: BufferedReader) {
        // These hold the attributes of the last #EXT-X-STREAM-INF until the URI line that follows
        // it turns them into a MediaPlaylist.
        var line: String?
        var pl_codecs: String? = null
        var pl_width = -1
        var pl_height = -1
        var pl_bandwidth = 0
        var pl_is_playlist_desc = false

        while (true) {
            line = reader.readLine() ?: break

            if (line.startsWith("#EXT-X-MEDIA")) {
                val type = HlsParserUtils.parseString(line, HlsParserUtils.TYPE_ATTR_REGEX, "TYPE")

                if (type == "SUBTITLES") {
                    val name = HlsParserUtils.parseString(line, HlsParserUtils.NAME_ATTR_REGEX, "NAME")
                    val uri =
                        HlsParserUtils.parseOptionalString(line, HlsParserUtils.URI_ATTR_REGEX)
                    val language =
                        HlsParserUtils.parseOptionalString(line, HlsParserUtils.LANGUAGE_ATTR_REGEX)
                    val default =
                        HlsParserUtils.parseBoolean(line, HlsParserUtils.DEFAULT_ATTR_REGEX)
                    val subautoselect =
                        HlsParserUtils.parseBoolean(line, HlsParserUtils.AUTOSELECT_ATTR_REGEX)

                    // The first track seen for a language wins, so a later duplicate with another
                    // NAME or URI is dropped.
                    if (subtitleTracks.firstOrNull { it.language == language } == null) {
                        if (language != null)
                            subtitleTracks.add(TrackInfo(name, uri, language, default, subautoselect))
                    }
                } else if (type == "AUDIO") {
                    val name = HlsParserUtils.parseString(line, HlsParserUtils.NAME_ATTR_REGEX, "NAME")
                    val uri =
                        HlsParserUtils.parseOptionalString(line, HlsParserUtils.URI_ATTR_REGEX)
                    val language =
                        HlsParserUtils.parseOptionalString(line, HlsParserUtils.LANGUAGE_ATTR_REGEX)
                    val default =
                        HlsParserUtils.parseBoolean(line, HlsParserUtils.DEFAULT_ATTR_REGEX)
                    val subautoselect =
                        HlsParserUtils.parseBoolean(line, HlsParserUtils.AUTOSELECT_ATTR_REGEX)

                    if (audioTracks.firstOrNull { it.language == language } == null) {
                        if (language != null)
                            audioTracks.add(TrackInfo(name, uri, language, default, subautoselect))
                    }
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                pl_bandwidth = HlsParserUtils.parseInt(line, HlsParserUtils.BANDWIDTH_ATTR_REGEX, "BANDWIDTH")
                pl_codecs = HlsParserUtils.parseOptionalString(line, HlsParserUtils.CODECS_ATTR_REGEX)
                val resolution = HlsParserUtils.parseOptionalString(line, HlsParserUtils.RESOLUTION_ATTR_REGEX)
                if (resolution != null) {
                    // For RESOLUTION=1280x720 this gives width 1280 and height 720; for 0x0 both
                    // become -1.
                    val file_sizes = resolution.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    pl_width = Integer.parseInt(file_sizes[0])
                    if (pl_width <= 0) pl_width = -1
                    pl_height = Integer.parseInt(file_sizes[1])
                    if (pl_height <= 0) pl_height = -1
                } else {
                    pl_height = -1
                    pl_width = -1
                }

                pl_is_playlist_desc = true
            } else if (!line.startsWith("#")) {
                if (pl_is_playlist_desc) {
                    // A variant URI may be relative to the master playlist.
                    val url = HttpUrl.get(uri).resolve(line)?.toString() ?: line
                    val playlist =
                        MediaPlaylist(url, pl_bandwidth, pl_codecs, pl_width, pl_height, mHttpClient)
                    // Resetting keeps the next variant from inheriting codecs, bandwidth or
                    // resolution it does not declare.
                    pl_is_playlist_desc = false
                    pl_codecs = null
                    pl_bandwidth = 0
                    pl_height = -1
                    pl_width = -1
                    playlists.add(playlist)
                }
            }
        }
    }

    /**
     * Synchronized method of loading list of multiple playlists. Files will be redownloaded if they has been already
     * parsed.
     */
    @Synchronized
    fun loadPlaylists() {

        // An empty list means nothing has been parsed yet, or every earlier attempt failed, so the
        // playlist is downloaded again.
        if (playlists.isEmpty()) {
            var tries = 0
            // At most four downloads: tries goes from 0 to 3 across the failures, and the loop
            // stops after the fourth.
            while (!downloadAndParse(uri) && tries < 3) tries++

            if (playlists.size > 1)
                // Sorting uses BandwidthComparator, which orders by playlistIndex.
                playlists.sortWith(BandwidthComparator())
        } else {
            // Once variants are known, later calls reload each MediaPlaylist instead of reading
            // the master playlist again.
            val iterator = playlists.iterator()
            while (iterator.hasNext()) {
                val playlist = iterator.next()
                var tries = 0

                try {
                    // Up to four loads are tried. After the fourth failure tries exceeds 3 and the
                    // playlist is dropped. If load throws, the playlist stays in the list.
                    while (!playlist.load()) if (++tries > 3) break
                    if (tries > 3) {
                        iterator.remove()
                        // Stops the loop early once every playlist has been dropped.
                        if (playlists.isEmpty())
                            break
                    }
                } catch (e: Exception) {
                }

            }
        }
        (mediaPlaylists as MutableList<MediaPlaylist>).clear()
        (mediaPlaylists as MutableList<MediaPlaylist>).addAll(playlists)
    }

    /**
     * Sorts in ascending playlistIndex order; it does not read bandwidth.
     */
    private class BandwidthComparator : Comparator<MediaPlaylist> {
        override fun compare(a: MediaPlaylist, b: MediaPlaylist): Int {
            return compareValues(a.playlistIndex, b.playlistIndex)
        }
    }
}
