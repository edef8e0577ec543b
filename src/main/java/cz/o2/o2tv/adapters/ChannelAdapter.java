/*
 * Shows Channel items in CarouselCoverViewHolder rows over SimpleListAdapter, creating the same
 * holder for every view type. Binding looks the item up by position and skips a null list or a
 * position that has no item.
 */
package cz.o2.o2tv.adapters;

import android.view.ViewGroup;

import cz.o2.o2tv.adapter.SimpleListAdapter;
import cz.o2.o2tv.carousel.CarouselCoverViewHolder;
import cz.o2.o2tv.core.models.unity.Channel;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ChannelAdapter extends SimpleListAdapter<Channel, CarouselCoverViewHolder> {
    public CarouselCoverViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CarouselCoverViewHolder(viewGroup);
    }

    public void onBindViewHolder(CarouselCoverViewHolder carouselCoverViewHolder, int i) {
        List items = getItems();
        if (items != null) {
            Channel channel = (Channel) CollectionsKt.getOrNull(items, i);
            if (channel != null) {
                carouselCoverViewHolder.bind(channel);
            }
        }
    }
}
