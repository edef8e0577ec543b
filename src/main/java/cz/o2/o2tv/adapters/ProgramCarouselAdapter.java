/*
 * Displays programs as a grid carousel of CarouselViewHolder2 cells, where a position of view type
 * 2 is bound as a "more" cell. A shared PositionClickListener, handed to GridAdapter via
 * getDefaultListener, resolves a clicked position to the Program at that index. It then invokes
 * the optional Kotlin function in itemSelectedCallback. The function is fetched at click time, so
 * it can be assigned whenever needed, and while it is null clicks are ignored. The constructor
 * passes the context and the landscape carousel width dimension to GridAdapter, and holders are
 * reset after base recycling.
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
import cz.o2.o2tv.core.models.unity.Program;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramCarouselAdapter
extends GridAdapter<Program, CarouselViewHolder2> {

    /**
     * The contravariant type lets any function accepting a supertype of Program be stored. The
     * getter casts it back to the narrower type.
     */
    private Function1<? super Program, Unit> itemSelectedCallback;
    /**
     * One handler instance is shared by all holders.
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

        // Each of a null list, an out-of-range position or a null callback turns the click into a
        // no-op, with no exception.
        public void onItemClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<? extends Program> list = ProgramCarouselAdapter.this.getItems();
            if (list != null) {
                Program program = CollectionsKt.getOrNull(list, n);
                if (program != null) {
                    Function1<Program, Unit> function1 = ProgramCarouselAdapter.this.getItemSelectedCallback();
                    if (function1 != null) {
                        // The Unit result is ignored, and only the callback's side effect is used.
                        Unit unit = function1.invoke(program);
                    }
                }
            }
        }

        // Long clicks go only to the helper's no-op.
        public void onItemLongClick(@NotNull View view, int n) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListenerHelper.noOpLongClick(this, view, n);
        }
    };

    /**
     * The context may be null. It is passed with the landscape width dimension id, not the base
     * width used by the movie and history carousels.
     */
    public ProgramCarouselAdapter(@Nullable Context context) {
        super(context, R.dimen.carousel_view_base_landscape_width);
    }

    // Kotlin default-argument constructor: bit 0 of the mask marks the context as omitted
    public ProgramCarouselAdapter(Context context, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : context);
    }

    @Override
    @NotNull
    protected BaseViewHolder.PositionClickListener getDefaultListener() {
        return this.itemClickHandler;
    }

    @Nullable
    public final Function1<Program, Unit> getItemSelectedCallback() {
        // The cast only narrows the function's declared type, and the stored object is returned as
        // is.
        return (Function1<Program, Unit>) this.itemSelectedCallback;
    }

    @Override
    public void onBindViewHolder(@NotNull CarouselViewHolder2 carouselViewHolder2, int n) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        // The base binding runs for every position before the "more" check.
        super.onBindViewHolder(carouselViewHolder2, n);
        // view type 2 is the trailing "more" item
        if (this.getItemViewType(n) != 2) {
            List<? extends Program> list = this.getItems();
            // A missing list or index yields null, and then no program is bound.
            Program program = list != null ? CollectionsKt.getOrNull(list, n) : null;
            if (program != null) {
                carouselViewHolder2.bindProgramDetail(program);
            }
        } else {
            carouselViewHolder2.bindMore();
        }
    }

    @Override
    public CarouselViewHolder2 onCreateViewHolder(ViewGroup viewGroup, int n) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // Uses the same holder factory as ProgramAdapter2, so both program lists share one cell
        // kind.
        return CarouselViewHolder2.Companion.createProgramHolder(viewGroup);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 carouselViewHolder2) {
        Intrinsics.checkParameterIsNotNull(carouselViewHolder2, "holder");
        super.onViewRecycled(carouselViewHolder2);
        // Clearing through reset() follows base recycling, before the holder can be rebound.
        carouselViewHolder2.reset();
    }

    /**
     * Passing null disables forwarding from the next click on.
     */
    public final void setItemSelectedCallback(@Nullable Function1<? super Program, Unit> function1) {
        this.itemSelectedCallback = function1;
    }
}
