/*
 * Holds channels split into selected and unselected lists, both nullable.
 */
package cz.o2.o2tv.core.models

import cz.o2.o2tv.core.models.unity.Channel

data class ChannelGroups(
    var selectedChannels: List<Channel>? = null,
    var unselectedChannels: List<Channel>? = null,
)
