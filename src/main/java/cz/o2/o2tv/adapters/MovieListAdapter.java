/*
 * Adapts Movie items into carousel cells the same way as MovieAdapter, but inflates them through
 * the factory's createMovieList variant. Taps go through one shared listener returned by
 * getDefaultListener, which resolves the position and hands the Movie to an OnMovieClickListener.
 * The other click kinds use the interface defaults. Bound cells show a movie, or a "more" cell for
 * view type 2, and recycled holders are reset.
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

public final class MovieListAdapter extends FooterAdapter<Movie, CarouselViewHolder2> {

    /**
     * Typed with MovieAdapter's listener interface, so one handler implementation can serve both
     * movie adapters.
     */
    private MovieAdapter.OnMovieClickListener listener;
    /**
     * Shared by all cells and resolving the item only when tapped, so the item matches the list
     * current at that moment.
     */
    private BaseViewHolder.PositionClickListener itemClickListener = new BaseViewHolder.PositionClickListener() {
        @Override
        public void onItemClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<Movie> items = MovieListAdapter.this.getItems();
            Movie item;
            // getOrNull gives null for a position past the end, e.g. position 3 of a 3-item list,
            // and then nothing is reported.
            if (items != null && (item = (Movie) CollectionsKt.getOrNull(items, position)) != null) {
                MovieAdapter.OnMovieClickListener listener = MovieListAdapter.this.getListener();
                // With no listener set the tap is silently dropped.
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

    @Nullable
    public final MovieAdapter.OnMovieClickListener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable MovieAdapter.OnMovieClickListener listener) {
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
        // View type 2 binds the "more" cell and skips the item lookup entirely.
        int viewType = this.getItemViewType(position);
        Movie item;
        if (viewType != 2) {
            List<Movie> items = this.getItems();
            // A null list or out-of-range position leaves the holder unbound beyond what the base
            // class did.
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
        // The factory call is the only step in which this adapter differs from MovieAdapter.
        return CarouselViewHolder2.factory.createMovieList(parent);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewRecycled(holder);
        // Clears holder state after the base class recycles it, so no earlier movie shows in a
        // reused cell.
        holder.reset();
    }
}
