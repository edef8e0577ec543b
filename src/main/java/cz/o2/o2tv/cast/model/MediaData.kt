package cz.o2.o2tv.cast.model

import androidx.annotation.Keep
import org.json.JSONArray
import org.json.JSONObject

/**
 * Data about cast media
 * @property url Url to stream
 * @property durationMs Duration of stream
 * @property startTimeMs Available time shift start time
 * @property endTimeMs Available time shift end time
 * @property playPositionMs Returns current position of the stream in milliseconds / start time to begin the stream's playback at
 * @property type Type of media
 * @property currentBitrate Value of ABR now playing bitrate
 * @property availableBitrateList Value of ABR bitrates
 * @property extras Additional extra data
 */
@Keep
data class MediaData(
    val url: String,
    val durationMs: Long,
    val startTimeMs: Long?,
    val endTimeMs: Long?,
    val playPositionMs: Long?,
    val title: String,
    val subtitle: String?,
    val type: MediaKind,
    val currentBitrate: Int = -1,
    val availableBitrateList: ArrayList<Bitrate> = arrayListOf(),
    val extras: HashMap<String, String> = hashMapOf()
) : JSONObject() {

    /**
     * Runs after the constructor properties are assigned, so this object's JSON always mirrors
     * them.
     */
    init {
        put(KEY_URL, url)
        put(KEY_DURATION, durationMs)
        // putOpt skips nulls, so absent optional values leave no key at all; fromJson relies on
        // has() to map that back to null.
        putOpt(KEY_START_TIME, startTimeMs)
        putOpt(KEY_END_TIME, endTimeMs)
        putOpt(KEY_PLAY_POSITION, playPositionMs)
        put(KEY_TITLE, title)
        putOpt(KEY_SUBTITLE, subtitle)
        // The enum's position is stored, not its name, so reordering or inserting MediaKind
        // constants changes how stored or sent values are read back.
        put(KEY_TYPE, type.ordinal)
        put(KEY_CURRENT_BITRATE, currentBitrate)
        put(KEY_AVAILABLE_BITRATE_LIST, availableBitrateList.toJsonArray())
        put(KEY_EXTRAS, JSONObject(extras as Map<*, *>))
    }

    /**
     * Single ABR bitrate entry
     * @property value Bitrate value
     * @property url Url of the stream for this bitrate
     */
    @Keep
    data class Bitrate(
        val value: Int,
        val url: String
    ) : JSONObject() {

        init {
            put(KEY_VALUE, value)
            put(KEY_URL, url)
        }

        companion object BitrateParser {

            private const val KEY_VALUE = "value"
            private const val KEY_URL = "url"

            /**
             * Try parsing JSONObject into [Bitrate] model
             *
             * @param json Json representation of [Bitrate]
             * @return [Bitrate] class
             */
            fun fromJson(json: JSONObject): Bitrate {
                val value = json.getInt(KEY_VALUE)
                val url = json.getString(KEY_URL)
                return Bitrate(value, url)
            }
        }
    }

    companion object MediaDataParser {

        private const val KEY_URL = "url"
        private const val KEY_DURATION = "duration"
        private const val KEY_START_TIME = "startTime"
        private const val KEY_END_TIME = "endTime"
        private const val KEY_PLAY_POSITION = "playPosition"
        private const val KEY_TITLE = "title"
        private const val KEY_SUBTITLE = "subtitle"
        private const val KEY_TYPE = "type"
        private const val KEY_CURRENT_BITRATE = "current_bitrate"
        private const val KEY_AVAILABLE_BITRATE_LIST = "available_bitrate_list"
        private const val KEY_EXTRAS = "extras"

        /**
         * Try parsing JSONObject into [MediaData] model
         *
         * @param json Json representation of [MediaData]
         * @return [MediaData] class
         */
        fun fromJson(json: JSONObject): MediaData {
            val url = json.getString(KEY_URL)
            val duration = json.getLong(KEY_DURATION)
            // getLong would throw on a missing key, so has() is checked first to keep the field
            // optional.
            val startTime = if (json.has(KEY_START_TIME)) json.getLong(KEY_START_TIME) else null
            val endTime = if (json.has(KEY_END_TIME)) json.getLong(KEY_END_TIME) else null
            val playPosition =
                if (json.has(KEY_PLAY_POSITION)) json.getLong(KEY_PLAY_POSITION) else null
            val title = json.getString(KEY_TITLE)
            val subtitle = if (json.has(KEY_SUBTITLE)) json.getString(KEY_SUBTITLE) else null
            // An index outside MediaKind.values() throws ArrayIndexOutOfBoundsException rather
            // than JSONException.
            val type = MediaKind.values()[json.getInt(KEY_TYPE)]
            // The key is always written, with -1 as the default, so parsing requires it and throws
            // JSONException when it is missing.
            val currentBitrate = json.getInt(KEY_CURRENT_BITRATE)
            val availableBitrateList = parseBitrates(json.getJSONArray(KEY_AVAILABLE_BITRATE_LIST))
            val extras = parseExtras(json.getJSONObject(KEY_EXTRAS))
            return MediaData(
                url,
                duration,
                startTime,
                endTime,
                playPosition,
                title,
                subtitle,
                type,
                currentBitrate,
                availableBitrateList,
                extras
            )
        }

        /**
         * Helper method to map [JSONArray] into [ArrayList] of [Bitrate]
         * @param jsonArray Array of JSON for bit rates map
         * @return Array list of bit rates
         */
        private fun parseBitrates(jsonArray: JSONArray): ArrayList<Bitrate> {
            val availableBitrateList = arrayListOf<Bitrate>()
            // Array order is kept, and an empty array gives an empty list.
            for (i in 0 until jsonArray.length()) {
                availableBitrateList.add(Bitrate.fromJson(jsonArray.getJSONObject(i)))
            }
            return availableBitrateList
        }

        /**
         * Helper method to map [JSONObject] into HashMap of extras
         * @param jsonObject Extras map as JSON object
         * @return Custom extras map
         */
        private fun parseExtras(jsonObject: JSONObject): HashMap<String, String> {
            val map = hashMapOf<String, String>()
            for (key in jsonObject.keys()) {
                // getString coerces non-string values, so a number such as 5 comes back as "5".
                map[key] = jsonObject.getString(key)
            }
            return map
        }

        private fun ArrayList<Bitrate>.toJsonArray(): JSONArray {
            val jsonArray = JSONArray()
            // Each Bitrate is itself a JSONObject already filled with value and url by its init,
            // so it goes into the array directly.
            forEach { bitrate ->
                jsonArray.put(bitrate)
            }
            return jsonArray
        }
    }
}
