/*
 * Turns a resource of channel-with-program entries into a resource of channels. Entries without a
 * channel are dropped.
 */
package cz.o2.o2tv.recording

import androidx.arch.core.util.Function
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.models.unity.ChannelWithProgram
import cz.o2.o2tv.config.Resource

object ChannelMapper : Function<Resource<List<ChannelWithProgram>>, Resource<List<Channel>>> {
    override fun apply(input: Resource<List<ChannelWithProgram>>): Resource<List<Channel>> {
        // If the input has no data, this gives null, and Resource.withData still copies the
        // input's state.
        val channels = input.data?.mapNotNull { it.channel }?.toList()
        return Resource.withData(input, channels)
    }
}
