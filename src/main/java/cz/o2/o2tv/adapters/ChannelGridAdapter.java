/*
 * Shows channels as square cells in a grid and turns a click on a cell into a call of
 * channelClickCallback with the channel at that position. The base GridAdapter gets the click
 * listener from getDefaultListener. Cells of view type 2 show a more cell through bindMore, and
 * every holder is reset when it is recycled.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.R;
import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.ChannelWithLive;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class ChannelGridAdapter extends GridAdapter<ChannelWithLive, CarouselViewHolder2> {
    private Function1<? super ChannelWithLive, Unit> channelClickCallback;
    /**
     * Looks up the clicked position in the current items. A null list, a position with no channel
     * or an unset callback ends the click without any effect.
     */
    private PositionClickListener itemListener3 = new PositionClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            List items = getItems();
            if (items != null) {
                ChannelWithLive channelWithLive = (ChannelWithLive) CollectionsKt.getOrNull(items, i);
                if (channelWithLive != null) {
                    Function1<ChannelWithLive, Unit> callback = getChannelClickCallback();
                    if (callback != null) {
                        callback.invoke(channelWithLive);
                    }
                }
            }
        }

        // The remaining click methods keep the default behaviour of the interface.
        @Override
        public void onItemLongClick(View view, int i) {
            PositionClickListener.DefaultImpls.onItemLongClick(this, view, i);
        }

        @Override
        public void onClick(View view) {
            PositionClickListener.DefaultImpls.onClick(this, view);
        }

        @Override
        public boolean onLongClick(View view) {
            return PositionClickListener.DefaultImpls.onLongClick(this, view);
        }
    };

    public ChannelGridAdapter() {
        this(null);
    }

    public ChannelGridAdapter(Context context) {
        // Passes the carousel square width dimension resource to the base adapter.
        super(context, R.dimen.carousel_view_base_square_width);
    }

    protected PositionClickListener getDefaultListener() {
        return this.itemListener3;
    }

    public final Function1<ChannelWithLive, Unit> getChannelClickCallback() {
        return (Function1<ChannelWithLive, Unit>) this.channelClickCallback;
    }

    public void onBindViewHolder(CarouselViewHolder2 carouselViewHolder2, int i) {
        super.onBindViewHolder(carouselViewHolder2, i);
        // View type 2 binds the more cell. Any other type binds the channel at this position, and
        // a position outside the items leaves the holder with only what the base adapter bound.
        if (getItemViewType(i) != 2) {
            List items = getItems();
            if (items != null) {
                ChannelWithLive channelWithLive = (ChannelWithLive) CollectionsKt.getOrNull(items, i);
                if (channelWithLive != null) {
                    carouselViewHolder2.bindChannel(channelWithLive);
                }
            }
        } else {
            carouselViewHolder2.bindMore();
        }
    }

    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every view type, the more cell included, is created as a channels holder, so bindMore
        // and bindChannel both work on the same layout.
        return CarouselViewHolder2.factory.createChannelsHolder(viewGroup);
    }

    public void onViewRecycled(CarouselViewHolder2 carouselViewHolder2) {
        super.onViewRecycled(carouselViewHolder2);
        carouselViewHolder2.reset();
    }

    /**
     * Setting null makes cell clicks do nothing.
     */
    public final void setChannelClickCallback(Function1<? super ChannelWithLive, Unit> bVar) {
        this.channelClickCallback = bVar;
    }
}
