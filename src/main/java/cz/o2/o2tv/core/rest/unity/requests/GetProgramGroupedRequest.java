/*
 * Fetches programs grouped by channel for a timestamp. In onResponse, it then replaces each
 * returned channel's images with those of the stored channel that has the same key. The stored
 * channels come from ChannelDao in a single lookup by all keys found in the response, and a
 * key-to-images map joins the two sets. Nothing is changed when the response is unsuccessful or
 * when its body or result list is null.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.database.dao.ChannelDao;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.responses.ProgramGroupedResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;
import retrofit2.Call;
import retrofit2.Response;

public final class GetProgramGroupedRequest extends UnityApiRequest<ProgramGroupedResponse> {
    private final ChannelDao channelDao;
    private final long timestamp;

    public GetProgramGroupedRequest(ChannelDao channelDao, long timestamp) {
        this.channelDao = channelDao;
        this.timestamp = timestamp;
    }

    @Override
    public Call<ProgramGroupedResponse> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getGroupedProgram(this.timestamp);
    }

    @Override
    public void onResponse(Response<ProgramGroupedResponse> response) throws ApiException {
        // The shared handling runs first; the image fill-in below only touches a successful
        // response.
        super.onResponse(response);
        if (response.isSuccessful()) {
            ProgramGroupedResponse body = response.body();
            if (body != null) {
                Iterable<ChannelWithProgram> result = body.getResult();
                if (result != null) {
                    ArrayList<String> channelKeys = new ArrayList<>();
                    for (ChannelWithProgram channelWithProgram : result) {
                        Channel channel = channelWithProgram.getChannel();
                        String channelKey = channel != null ? channel.getChannelKey() : null;
                        // Entries without a channel or without a key are left out of the lookup;
                        // duplicate keys stay in the list as they are.
                        if (channelKey != null) {
                            channelKeys.add(channelKey);
                        }
                    }
                    // fill in the images of the stored channels, looked up by channel key
                    Iterable<Channel> channelsByKeys = this.channelDao.getChannelsByKeys(channelKeys);
                    // The map is sized from the number of stored channels, using 10 when that
                    // count is unknown, and is never sized below 16.
                    int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(channelsByKeys, 10)), 16);
                    Map<String, Channel.Images> imagesByKey = new LinkedHashMap<>(capacity);
                    for (Channel channel : channelsByKeys) {
                        // If two stored channels share a key, the later channel's images win.
                        imagesByKey.put(channel.getChannelKey(), channel.getImages());
                    }
                    for (ChannelWithProgram channelWithProgram : result) {
                        Channel channel = channelWithProgram.getChannel();
                        if (channel != null) {
                            Channel currentChannel = channelWithProgram.getChannel();
                            // A channel with no stored match gets null images here, which replaces
                            // whatever images the response carried.
                            channel.setImages(imagesByKey.get(currentChannel != null ? currentChannel.getChannelKey() : null));
                        }
                    }
                }
            }
        }
    }
}
