/*
 * Holds compiled HLS patterns and the helpers that apply them: each helper calls find() on one
 * line and returns group 1 of the first match. Required variants throw IllegalArgumentException
 * naming the tag and the line, the numeric variants convert only after that, and the short-named
 * helpers are plain aliases.
 */
package cz.o2.o2tv.cast.hls

import java.util.regex.Pattern

/**
 * Patterns of the HLS tags and attributes that [HlsPlaylistParser] and [MediaPlaylist] read, and
 * helpers that return the first group of a pattern's match in a line.
 */
internal object HlsParserUtils {
    val TARGET_DURATION_REGEX: Pattern = Pattern.compile("#EXT-X-TARGETDURATION:(\\d+)")
    val MEDIA_SEQUENCE_REGEX: Pattern = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)")
    val VERSION_REGEX: Pattern = Pattern.compile("#EXT-X-VERSION:(\\d+)")
    val MEDIA_DURATION_REGEX: Pattern = Pattern.compile("#EXTINF:([\\d.]+)")
    val BYTERANGE_REGEX: Pattern = Pattern.compile("#EXT-X-BYTERANGE:(\\d+(?:@\\d+)?)")
    /**
     * Unquoted values run to the next comma or whitespace, as in METHOD=AES-128.
     */
    val METHOD_ATTR_REGEX = attribute("METHOD", "([^,\\s]+)")
    val URI_ATTR_REGEX = attribute("URI", "\"(.+?)\"")
    val IV_ATTR_REGEX = attribute("IV", "([^,\\s]+)")
    val TYPE_ATTR_REGEX = attribute("TYPE", "([^,\\s]+)")
    val NAME_ATTR_REGEX = attribute("NAME", "\"(.+?)\"")
    val LANGUAGE_ATTR_REGEX = attribute("LANGUAGE", "\"(.+?)\"")
    /**
     * Only YES or NO match; any other value leaves the attribute unmatched.
     */
    val DEFAULT_ATTR_REGEX = attribute("DEFAULT", "(YES|NO)")
    val AUTOSELECT_ATTR_REGEX = attribute("AUTOSELECT", "(YES|NO)")
    val BANDWIDTH_ATTR_REGEX = attribute("BANDWIDTH", "(\\d+)")
    val CODECS_ATTR_REGEX = attribute("CODECS", "\"(.+?)\"")
    val RESOLUTION_ATTR_REGEX = attribute("RESOLUTION", "(\\d+x\\d+)")

    /**
     * An attribute follows the tag's colon or a comma, so BANDWIDTH does not match inside
     * AVERAGE-BANDWIDTH.
     */
    private fun attribute(name: String, value: String): Pattern = Pattern.compile("[:,]$name=$value")

    /**
     * Only the first match counts, so a repeated attribute later in the line is ignored.
     */
    fun parseOptionalStringAttr(line: String, pattern: Pattern): String? {
        val matcher = pattern.matcher(line)
        return if (matcher.find()) matcher.group(1) else null
    }

    fun parseStringAttr(line: String, pattern: Pattern, tag: String): String =
        parseOptionalStringAttr(line, pattern) ?: throw IllegalArgumentException("No $tag in line: $line")

    /**
     * The digit patterns have no length limit, so a value beyond Int range matches but throws
     * NumberFormatException here.
     */
    fun parseIntAttr(line: String, pattern: Pattern, tag: String): Int =
        parseStringAttr(line, pattern, tag).toInt()

    fun parseDoubleAttr(line: String, pattern: Pattern, tag: String): Double =
        parseStringAttr(line, pattern, tag).toDouble()

    fun parseOptionalString(line: String, pattern: Pattern): String? = parseOptionalStringAttr(line, pattern)

    fun parseString(line: String, pattern: Pattern, tag: String): String = parseStringAttr(line, pattern, tag)

    fun parseInt(line: String, pattern: Pattern, tag: String): Int = parseIntAttr(line, pattern, tag)

    /** An absent attribute reads as NO. */
    fun parseBoolean(line: String, pattern: Pattern): Boolean = parseOptionalStringAttr(line, pattern) == "YES"
}
