package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

/**
 * A channel list of the user's preferences, named on the server as "type::name".
 */
@Keep
data class UserChannelsGroup(val type: Type?, val name: String?) {
    enum class Type(val id: Int, val value: String) {
        USER_CHANNELS(0, "user"),
        PREDEFINED_CHANNELS(1, "predefined");

        companion object {
            fun byValue(value: String): Type? = values().firstOrNull { it.value == value }
        }
    }
}
