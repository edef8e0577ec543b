/*
 * Shows Program items as compact carousel cells in a GridAdapter, which receives the context and
 * the carousel base width dimension. A tap goes through a shared listener from getDefaultListener,
 * which looks up the Program at that position and passes it to an optional Kotlin function
 * callback instead of a listener interface. Binding uses bindProgramCompact, or bindMore for view
 * type 2. Holders are reset when recycled.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.R;
import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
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

public final class ProgramCarouselAdapter2 extends GridAdapter<Program, CarouselViewHolder2> {

    /**
     * Invoked with the tapped Program; its Unit result is not used, so the callback matters only
     * for its side effects.
     */
    private Function1<? super Program, Unit> clickCallback;
    private BaseViewHolder.PositionClickListener itemClickListener = new BaseViewHolder.PositionClickListener() {
        @Override
        public void onItemClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<Program> items = ProgramCarouselAdapter2.this.getItems();
            Program item;
            // getOrNull returns null past the list's end, so a tap at position 10 of a 4-item list
            // does nothing.
            if (items != null && (item = (Program) CollectionsKt.getOrNull(items, position)) != null) {
                Function1<Program, Unit> callback = ProgramCarouselAdapter2.this.getClickCallback();
                // With no callback set the tap is dropped.
                if (callback != null) {
                    Unit unit = callback.invoke(item);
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
    public final Function1<Program, Unit> getClickCallback() {
        // The cast narrows only the static type of the stored callback; this adapter only ever
        // invokes it with Program values.
        return (Function1<Program, Unit>) this.clickCallback;
    }

    public final void setClickCallback(@Nullable Function1<? super Program, Unit> clickCallback) {
        this.clickCallback = clickCallback;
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
        // View type 2 binds the "more" cell; all other types bind the compact program layout.
        int viewType = this.getItemViewType(position);
        Program item;
        if (viewType != 2) {
            List<Program> items = this.getItems();
            // A null list or out-of-range position leaves the holder with only the base binding.
            if (items != null && (item = (Program) CollectionsKt.getOrNull(items, position)) != null) {
                holder.bindProgramCompact(item);
            }
        } else {
            holder.bindMore();
        }

    }

    @NotNull
    @Override
    public CarouselViewHolder2 onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Uses the program-carousel layout from the factory for every view type.
        return CarouselViewHolder2.factory.createProgramCarousel(parent);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewRecycled(holder);
        // Clears the holder after base recycling so a reused cell shows no earlier program.
        holder.reset();
    }

    public ProgramCarouselAdapter2(@Nullable Context context) {
        // Passes the possibly null context and the carousel_view_base_width dimension resource to
        // GridAdapter.
        super(context, R.dimen.carousel_view_base_width);
    }

    // Default-argument constructor: bit 0 of the mask replaces the context with null.
    public ProgramCarouselAdapter2(Context context, int mask, DefaultConstructorMarker marker) {
        // For example, mask 3 also has bit 0 set and yields null, whereas mask 2 keeps the
        // supplied context.
        this((mask & 1) != 0 ? null : context);
    }
}
