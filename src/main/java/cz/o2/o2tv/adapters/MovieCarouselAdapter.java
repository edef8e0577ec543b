/*
 * Presents movies as a grid carousel of CarouselViewHolder2 cells, where a position of view type 2
 * is bound as a "more" cell. A shared PositionClickListener, supplied to GridAdapter through
 * getDefaultListener, maps a clicked position to the Movie at that index. It then invokes the
 * optional Kotlin function held in itemSelectedCallback. The function is read on every click, so
 * it may be set at any time, and while it is null clicks are ignored. Construction passes the
 * context and the carousel base width dimension to GridAdapter, and holders are reset after base
 * recycling.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.R;
import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener.PositionClickListenerHelper;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.Movie;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MovieCarouselAdapter
extends GridAdapter<Movie, CarouselViewHolder2> {

    /**
     * Stored with a contravariant type so a function taking any supertype of Movie can be
     * assigned. The getter narrows it back.
     */
    private Function1<? super Movie, Unit> itemSelectedCallback;
    /**
     * A single instance handles clicks for every holder of this adapter.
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

        // A null list, an index past the last movie, or a null callback each make the click a
        // no-op.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends Movie> list = MovieCarouselAdapter.this.getItems();
            if (list != null) {
                Movie movie = CollectionsKt.getOrNull(list, n);
                if (movie != null) {
                    Function1<Movie, Unit> function1 = MovieCarouselAdapter.this.getItemSelectedCallback();
                    if (function1 != null) {
                        // The returned Unit is discarded, since only the callback's side effect is
                        // used.
                        Unit unit = function1.invoke(movie);
                    }
                }
            }
        }

        // Item long clicks fall through to the helper's no-op.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };

    /**
     * The context may be null. It is forwarded with the base carousel width dimension id, unlike
     * the program carousel, which uses the landscape width id.
     */
    public MovieCarouselAdapter(@Nullable Context context) {
        super(context, R.dimen.carousel_view_base_width);
    }

    // Kotlin default-argument constructor: bit 0 of the mask marks the context as omitted
    public MovieCarouselAdapter(Context context, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : context);
    }

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final Function1<Movie, Unit> getItemSelectedCallback() {
        // The cast only narrows the stored function's type, and the same object is returned.
        return (Function1<Movie, Unit>) this.itemSelectedCallback;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 carouselViewHolder2, int n) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        // The base binding runs for every position before the "more" check.
        super.onBindViewHolder(carouselViewHolder2, n);
        // view type 2 is the trailing "more" item
        if (this.getItemViewType(n) != 2) {
            List<? extends Movie> list = this.getItems();
            // Returns null for a missing list or an out-of-range position, in which case no movie
            // binding happens.
            Movie movie = list != null ? CollectionsKt.getOrNull(list, n) : null;
            if (movie != null) {
                carouselViewHolder2.bindMovie(movie);
            }
        } else {
            carouselViewHolder2.bindMore();
        }
    }

    @Override
    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // One holder kind serves every view type, and the bind step decides between a movie and
        // the "more" cell.
        return CarouselViewHolder2.Companion.createMovieHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 carouselViewHolder2) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        super.onViewRecycled(carouselViewHolder2);
        // reset() comes after base recycling so a reused cell starts cleared.
        carouselViewHolder2.reset();
    }

    /**
     * Setting null stops forwarding from the next click.
     */
    public final void setItemSelectedCallback(@Nullable Function1<? super Movie, Unit> function1) {
        this.itemSelectedCallback = function1;
    }
}
