/*
 * Adapts a list of Movie items into carousel cells built by the CarouselViewHolder2 factory. Each
 * position gets its movie bound, or a "more" cell when its view type is 2. Taps reach this class
 * through getDefaultListener, which returns one shared listener. That listener looks up the tapped
 * position in the item list and forwards the Movie to the OnMovieClickListener set through
 * setListener, while the other click kinds fall back to the interface defaults. Holders are reset
 * when recycled, so a reused cell keeps nothing from an earlier movie.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.Movie;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MovieAdapter extends FooterAdapter<Movie, CarouselViewHolder2> {

    /**
     * Created once per adapter and shared by every cell; the position is resolved against the list
     * at tap time, so a list replaced after binding yields whatever item now sits at that index.
     */
    private BaseViewHolder.PositionClickListener itemClickListener = new BaseViewHolder.PositionClickListener() {
        @Override
        public void onItemClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<Movie> items = MovieAdapter.this.getItems();
            Movie item;
            // getOrNull returns null for an index outside the list, so a tap at position 5 of a
            // 3-item list, or when no list is set, is ignored without error.
            if (items != null && (item = (Movie) CollectionsKt.getOrNull(items, position)) != null) {
                OnMovieClickListener listener = MovieAdapter.this.getListener();
                // The listener is optional; with none set the tap is dropped.
                if (listener != null) {
                    listener.onMovieClick(item);
                }
            }
        }

        @Override
        public void onItemLongClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListener.DefaultImpls.onItemLongClick(this, view, position);
        }

        @Override
        public void onClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListener.DefaultImpls.onClick(this, view);
        }

        @Override
        public boolean onLongClick(@NotNull View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            return PositionClickListener.DefaultImpls.onLongClick(this, view);
        }
    };
    private OnMovieClickListener listener;

    @Nullable
    public final OnMovieClickListener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable OnMovieClickListener listener) {
        this.listener = listener;
    }

    @NotNull
    @Override
    protected PositionClickListener getDefaultListener() {
        return this.itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onBindViewHolder(holder, position);
        // Read after super.onBindViewHolder has done the base binding; a position with view type 2
        // never touches the item list.
        int viewType = this.getItemViewType(position);
        Movie item;
        if (viewType != 2) {
            List<Movie> items = this.getItems();
            // A missing list or an out-of-range position leaves the holder as the base class left
            // it.
            if (items != null && (item = (Movie) CollectionsKt.getOrNull(items, position)) != null) {
                holder.bindMovie(item);
            }
        } else {
            holder.bindMore();
        }

    }

    @NotNull
    @Override
    public CarouselViewHolder2 onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        return CarouselViewHolder2.factory.create(parent);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewRecycled(holder);
        // Runs after the base class's own recycling so the holder is cleared before it is reused
        // for another position.
        holder.reset();
    }

    public interface OnMovieClickListener {
        void onMovieClick(@NotNull Movie movie);
    }
}
