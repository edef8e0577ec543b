package cz.o2.o2tv.core.models

/**
 * Rows of a channel group list, either section headers or channels, each keyed by getId.
 */
sealed class ChannelGroupItem {

    /**
     * Stable ID of the item: the header's title (empty when null) or the channel's key.
     */
    fun getId(): String = when (this) {
        is Header -> title.orEmpty()
        is Channel -> channelKey
    }

    /**
     * Headers with a null title all share the empty ID.
     */
    data class Header(
        val title: String?,
    ) : ChannelGroupItem()

    data class Channel(
        val title: String,
        val channelKey: String,
        val logoUrl: String?,
        val weight: Int,
        val userWeight: Int,
        val selected: Boolean,
    ) : ChannelGroupItem()
}
