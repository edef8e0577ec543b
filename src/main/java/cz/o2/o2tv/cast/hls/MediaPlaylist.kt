/*
 * Downloads an HLS media playlist over OkHttp and turns it into a list of TimedMedia segments,
 * each carrying its encryption key, IV, byte range, discontinuity flag and start position. The
 * constructor parses at once, by default from a fresh download, and load() downloads and parses
 * again into the same object. On each parse, the first new segment is matched by file name against
 * the previous list, so positions keep counting from where that segment already stood. Keys for
 * AES-128 sections are fetched synchronously during parsing, using the same client.
 */
package cz.o2.o2tv.cast.hls

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

internal class MediaPlaylist constructor(
    val url: String,
    val playlistIndex: Int,
    version: String?,
    duration: Int,
    sequence: Int,
    mHttpClient: OkHttpClient,
    reader: BufferedReader = downloadPlaylist(url, mHttpClient)
) {

    /**
     * Replaced as a whole only after a parse yields at least one segment; until then it keeps the
     * previous list.
     */
    private var segments: List<TimedMedia>
    private val client: OkHttpClient
    private var mediaSequence: Int = 0
    private var startTimeUs: Long = 0
    private var baseUrl: String
    private var elapsedTimeUs: Long = 0

    init {
        this.client = mHttpClient

        // Starts empty so the first parse finds no earlier segment to match, and positions begin
        // at 0.
        segments = emptyList()

        val uri = Uri.parse(url)
        // The non-null assertion throws when the URL has no path segment.
        val lastPathSegment = uri.lastPathSegment!!

        val lastSegmentIndex = url.indexOf(lastPathSegment)
        baseUrl = url.substring(0, lastSegmentIndex)

        // use closes the reader even when parse throws.
        reader.use { parse(it) }
    }

    /**
     * Returns false instead of throwing on failure. In that case segments keeps its old list,
     * while the counters that parse resets at its start stay at whatever values parse had reached.
     */
    fun load(): Boolean {
        try {
            downloadPlaylist(url, client).use { parse(it) }
            return true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return false
    }

    @Throws(Exception::class)
    private fun downloadKey(url: String): ByteArray {
        val requestBuilder = Request.Builder()
        requestBuilder.get()
        requestBuilder.url(url)
        val request = requestBuilder.build()

        val response = client.newCall(request).execute()
        // Throws NullPointerException if the response has no body; an empty body is rejected
        // below.
        val body = response.body()!!
        val key = body.bytes()

        if (key == null || key.isEmpty()) {
            throw Exception("Key download failed")
        }

        return key
    }

    /**
     * Compares only the last path segment, scanning from the newest segment backwards. Returns -1
     * for an empty file name or when nothing matches.
     */
    private fun findSegmentIndex(segmentUrl: String): Int {
        val uri = Uri.parse(segmentUrl)
        val filename = uri.lastPathSegment

        if (!TextUtils.isEmpty(filename)) {
            for (i in (segments.size - 1) downTo 0) {
                val segment = segments[i]
                val oldUri = Uri.parse(segment.url)
                if (TextUtils.equals(oldUri.lastPathSegment, filename)) {
                    return i
                }
            }
        }

        return -1
    }

    @Throws(Exception::class)
    private fun parse(stream: BufferedReader) {
        // Reset so that positions are rebuilt from the first matched segment on every parse.
        mediaSequence = 0
        startTimeUs = 0
        elapsedTimeUs = 0

        // The key, IV and encrypted flag persist across segments until the next EXT-X-KEY line,
        // whereas discontinuity, byte-range length and duration are cleared after each segment.
        var encryptionKey: ByteArray? = null
        var initializationVector: String? = null
        var discontinuity = false

        var byteRangeOffset = 0
        var encrypted = false
        var byteRangeLength: Int = -1
        var segmentDuration = 0.0
        // Counts segments upwards from EXT-X-MEDIA-SEQUENCE and supplies the default IV.
        var sequence = 0

        val newSegments = ArrayList<TimedMedia>()
        // Relative key and segment addresses are resolved against the playlist's folder.
        val playlistBase = HttpUrl.get(baseUrl)

        while (true) {
            var line: String? = stream.readLine()
            if (line == null) {
                break
            }

            if (line.startsWith("#EXT-X-TARGETDURATION")) {
                val pattern = HlsParserUtils.TARGET_DURATION_REGEX
                HlsParserUtils.parseIntAttr(line, pattern, "#EXT-X-TARGETDURATION")
                continue
            }

            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                val pattern = HlsParserUtils.MEDIA_SEQUENCE_REGEX
                sequence = HlsParserUtils.parseIntAttr(line, pattern, "#EXT-X-MEDIA-SEQUENCE")
                mediaSequence = sequence
                continue
            }

            if (line.startsWith("#EXT-X-VERSION")) {
                val pattern = HlsParserUtils.VERSION_REGEX
                HlsParserUtils.parseIntAttr(line, pattern, "#EXT-X-VERSION")
                continue
            }

            if (line.startsWith("#EXTINF")) {
                val pattern = HlsParserUtils.MEDIA_DURATION_REGEX
                segmentDuration = HlsParserUtils.parseDoubleAttr(line, pattern, "#EXTINF")
                continue
            }

            if (line.startsWith("#EXT-X-KEY")) {
                val pattern = HlsParserUtils.METHOD_ATTR_REGEX
                val method = HlsParserUtils.parseStringAttr(line, pattern, "METHOD")

                // For AES-128 the key is downloaded right here, once per EXT-X-KEY line on every
                // parse. Any other METHOD, NONE included, clears encryption for the segments that
                // follow.
                if ("AES-128" == method) {
                    encrypted = true

                    val keyPattern = HlsParserUtils.URI_ATTR_REGEX
                    val keyUrl = HlsParserUtils.parseStringAttr(line, keyPattern, "URI")

                    encryptionKey = downloadKey(playlistBase.resolve(keyUrl)?.toString() ?: keyUrl)

                    val ivPattern = HlsParserUtils.IV_ATTR_REGEX
                    initializationVector = HlsParserUtils.parseOptionalStringAttr(line, ivPattern)
                } else {
                    encrypted = false
                    encryptionKey = null
                    initializationVector = null
                }
                continue
            }

            if (line.startsWith("#EXT-X-BYTERANGE")) {
                val pattern = HlsParserUtils.BYTERANGE_REGEX
                val byteRange = HlsParserUtils.parseStringAttr(line, pattern, "#EXT-X-BYTERANGE")

                // A value like 1000@0 gives length 1000 and offset 0. A bare 500 keeps the current
                // offset, which was advanced past the previous segment, so that segment starts at
                // 1000.
                val parts = byteRange.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                byteRangeLength = parts[0].toInt()

                if (parts.size > 1) {
                    byteRangeOffset = parts[1].toInt()
                }
                continue
            }

            if (line == "#EXT-X-DISCONTINUITY") {
                discontinuity = true
                continue
            }

            if (!line.startsWith("#")) {
                val uri = Uri.parse(line)
                // Only scheme-less lines are resolved; absolute URLs pass through unchanged.
                if (TextUtils.isEmpty(uri.scheme)) {
                    line = playlistBase.resolve(line)?.toString() ?: line
                }

                val ivHex: String?
                if (encrypted) {
                    ivHex = if (initializationVector != null) {
                        initializationVector
                    } else {
                        // Without an explicit IV, the segment's sequence number in hex is used;
                        // for example, sequence 26 gives 1a.
                        Integer.toHexString(sequence)
                    }
                } else {
                    ivHex = null
                }

                sequence += 1

                // No EXT-X-BYTERANGE for this segment means the whole resource is used, so the
                // offset restarts at 0.
                if (byteRangeLength == -1) {
                    byteRangeOffset = 0
                }

                // Only the first segment of this parse is looked up in the previous list. A match
                // carries that segment's position over as the base for all new positions.
                if (newSegments.isEmpty()) {
                    val index = findSegmentIndex(line)
                    if (index >= 0) {
                        startTimeUs = segments[index].position
                    } else {
                        if (segments.isNotEmpty()) {
                        }
                    }
                }

                newSegments.add(
                    TimedMedia(
                        discontinuity,
                        segmentDuration,
                        line,
                        encrypted,
                        encryptionKey,
                        ivHex,
                        byteRangeOffset,
                        byteRangeLength,
                        startTimeUs + elapsedTimeUs
                    )
                )

                // Adds duration times 1000, so an EXTINF of 6.0 moves the next position forward by
                // 6000.
                elapsedTimeUs += (segmentDuration * 1000).toLong()

                if (byteRangeLength != -1) {
                    byteRangeOffset += byteRangeLength
                }

                discontinuity = false
                byteRangeLength = -1
                segmentDuration = 0.0
                continue
            }

            if (line == "#EXT-X-ENDLIST") {
                break
            }
        }

        // Throwing here leaves segments unchanged.
        if (newSegments.isEmpty()) {
            throw Exception("Media playlist parse failed")
        }

        segments = newSegments

        try {
            stream.close()
        } catch (e: IOException) {
            // Do nothing
        }

    }

    companion object {

        private val TAG = "M3U8 Media"

        /**
         * Blocks on execute() and logs the status code. The caller owns the returned reader and
         * closes it through use.
         */
        @Throws(IOException::class)
        private fun downloadPlaylist(url: String, client: OkHttpClient): BufferedReader {
            val requestBuilder = Request.Builder()
            requestBuilder.get()
            requestBuilder.url(url)
            val request = requestBuilder.build()

            val response = client.newCall(request).execute()
            val statusCode = response.code()

            val message = String.format("Downloaded media playlist %s status %d", url, statusCode)
            Log.d(TAG, message)

            // Throws if the response carries no body.
            val responseBody = response.body()!!
            val stream = responseBody.byteStream()

            return BufferedReader(InputStreamReader(stream))
        }
    }
}
