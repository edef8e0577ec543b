/*
 * Drops every item whose channel key is among User's locked or adult channels; that union is
 * rebuilt for each element checked.
 */
package cz.o2.o2tv.core.models

import cz.o2.o2tv.core.models.unity.ChannelWithLive
import cz.o2.o2tv.core.models.unity.Program

fun Collection<ChannelWithLive>.filterNotLockedChannelsWithLive(): List<ChannelWithLive> =
    filter { !(User.lockedChannels + User.adultChannels).contains(it.channel?.channelKey) }

fun Collection<Program>.filterNotLockedPrograms(): List<Program> =
    filter { !(User.lockedChannels + User.adultChannels).contains(it.channelKey) }
