/*
 * Adapts Program items into carousel cells from the CarouselViewHolder2 factory and binds them
 * with bindProgram. A position with view type 2 gets bindMore instead. One shared listener,
 * returned by getDefaultListener, resolves a tapped position against the current item list and
 * passes the Program to the OnProgramClickListener set through setListener. Long presses and plain
 * clicks use the interface defaults, and holders are reset when recycled.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.FooterAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.unity.Program;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramAdapter3 extends FooterAdapter<Program, CarouselViewHolder2> {

    /**
     * Created once and shared by every cell; it reads the list when the tap happens, not when the
     * cell was bound.
     */
    private BaseViewHolder.PositionClickListener itemClickListener = new BaseViewHolder.PositionClickListener() {
        @Override
        public void onItemClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            List<Program> items = ProgramAdapter3.this.getItems();
            Program item;
            // For a position beyond the list, e.g. 7 in a 5-item list, getOrNull returns null and
            // the tap is ignored.
            if (items != null && (item = (Program) CollectionsKt.getOrNull(items, position)) != null) {
                OnProgramClickListener listener = ProgramAdapter3.this.getListener();
                // The listener is optional; without one the tap has no effect.
                if (listener != null) {
                    listener.onProgramClick(item);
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
    private OnProgramClickListener listener;

    @Nullable
    public final OnProgramClickListener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable OnProgramClickListener listener) {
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
        // Checked after the base binding; view type 2 goes to bindMore without reading the list.
        int viewType = this.getItemViewType(position);
        Program item;
        if (viewType != 2) {
            List<Program> items = this.getItems();
            // A null list or missing item leaves the holder as the base class left it.
            if (items != null && (item = (Program) CollectionsKt.getOrNull(items, position)) != null) {
                holder.bindProgram(item);
            }
        } else {
            holder.bindMore();
        }

    }

    @NotNull
    @Override
    public CarouselViewHolder2 onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Every view type gets the same default carousel layout.
        return CarouselViewHolder2.factory.create(parent);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewRecycled(holder);
        // Reset after the base class's recycling, so stale program data never shows in a reused
        // cell.
        holder.reset();
    }

    public interface OnProgramClickListener {
        void onProgramClick(@NotNull Program program);
    }
}
