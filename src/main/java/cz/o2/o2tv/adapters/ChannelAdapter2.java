/*
 * Shows a horizontal row of channels with live info in CarouselViewHolder2 cells, where a position
 * of view type 2 is bound as a "more" cell instead of a channel. A single anonymous
 * PositionClickListener is handed to the base FooterAdapter through getDefaultListener. It turns a
 * clicked adapter position into the channel at that index and forwards it to whatever
 * ChannelClickListener is stored in channelListener. That field is read at click time, so the
 * listener can be set or replaced at any point, and while it is null clicks do nothing. Recycled
 * holders are reset after the base class has done its own recycling.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener.PositionClickListenerHelper;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.ChannelWithLive;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChannelAdapter2
extends FooterAdapter<ChannelWithLive, CarouselViewHolder2> {

    /**
     * Created once per adapter and shared by every holder. The view-level callbacks only delegate
     * to PositionClickListenerHelper, while the position-based callbacks hold this adapter's
     * logic.
     */
    private BaseViewHolder.PositionClickListener itemClickHandler = new BaseViewHolder.PositionClickListener(){

        public void onClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.dispatchClick(this, view);
        }

        public boolean onLongClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            return PositionClickListenerHelper.dispatchLongClick(this, view);
        }

        // Looks the channel up with getOrNull. A null list, or a position past the end, ends
        // silently instead of throwing. For example, position 5 in a list of five channels yields
        // null.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends ChannelWithLive> list = ChannelAdapter2.this.getItems();
            if (list != null) {
                ChannelWithLive channelWithLive = CollectionsKt.getOrNull(list, n);
                if (channelWithLive != null) {
                    ChannelClickListener channelClickListener = ChannelAdapter2.this.getChannelListener();
                    if (channelClickListener != null) {
                        channelClickListener.onChannelClicked(channelWithLive);
                    }
                }
            }
        }

        // Long clicks go to the helper's no-op variant, so no listener is told about them.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };
    @Nullable
    private ChannelClickListener channelListener;

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final ChannelClickListener getChannelListener() {
        return this.channelListener;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 carouselViewHolder2, int n) {
        ChannelWithLive channelWithLive;
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        // The base binding runs first for every position, including the "more" cell, before any
        // channel-specific binding.
        super.onBindViewHolder(carouselViewHolder2, n);
        // view type 2 is the trailing "more" item
        if (this.getItemViewType(n) != 2) {
            List<? extends ChannelWithLive> list = this.getItems();
            // A null list or an index past its end leaves the holder as the base binding left it.
            if (list == null || (channelWithLive = CollectionsKt.getOrNull(list, n)) == null) return;
            carouselViewHolder2.bindChannel(channelWithLive);
            return;
        }
        carouselViewHolder2.bindMore();
    }

    @Override
    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        return CarouselViewHolder2.Companion.createChannelHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 carouselViewHolder2) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        super.onViewRecycled(carouselViewHolder2);
        // reset() runs only after the base recycling, so the holder is cleared before it can be
        // bound to another position.
        carouselViewHolder2.reset();
    }

    /**
     * Takes effect on the next click without rebinding any holder, because onItemClick reads the
     * field each time.
     */
    public final void setChannelListener(@Nullable ChannelClickListener channelClickListener) {
        this.channelListener = channelClickListener;
    }

    public static interface ChannelClickListener {
        public void onChannelClicked(@NotNull ChannelWithLive channel);
    }

}
