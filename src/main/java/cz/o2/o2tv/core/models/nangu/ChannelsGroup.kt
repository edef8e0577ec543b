package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

/**
 * A channel group of the guide: the operator's channels, all channels, or one of the user's groups.
 */
@Keep
data class ChannelsGroup(val groupType: GroupType, val name: String? = null, val channels: List<UserChannelItem>? = null) {
    val type: GroupType
        get() = groupType

    enum class GroupType { O2_TV_CHANNELS, ALL_CHANNELS, CUSTOM }
}
