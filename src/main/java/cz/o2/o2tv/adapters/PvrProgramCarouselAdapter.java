/*
 * Shows PvrProgram recordings as landscape carousel cells and adds multi-selection on top of the
 * base class's selection state. A tap toggles selection at its position while isSelectionEnabled
 * is true; otherwise it forwards the recording to the OnPvrProgramClickListener. A long press
 * always toggles selection. Each bind paints the cell background from getSelectedItems, primary
 * when selected and transparent otherwise, and binds a long-click listener for that position using
 * the shared default listener.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cz.o2.o2tv.R;
import cz.o2.o2tv.adapter.GridAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.CarouselViewHolder2;
import cz.o2.o2tv.core.models.nangu.PvrProgram;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PvrProgramCarouselAdapter extends GridAdapter<PvrProgram, CarouselViewHolder2> {

    private OnPvrProgramClickListener listener;
    private BaseViewHolder.PositionClickListener itemClickListener = new BaseViewHolder.PositionClickListener() {
        @Override
        public void onItemClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // isSelectionEnabled decides what a tap means: while it holds, taps change the
            // selection instead of opening a recording.
            boolean selected = PvrProgramCarouselAdapter.this.isSelectionEnabled();
            if (selected) {
                PvrProgramCarouselAdapter.this.toggleSelection(position);
            } else if (!selected) {
                List<PvrProgram> items = PvrProgramCarouselAdapter.this.getItems();
                PvrProgram item;
                // getOrNull returns null for a position past the end, so such a tap reports
                // nothing.
                if (items != null && (item = (PvrProgram) CollectionsKt.getOrNull(items, position)) != null) {
                    OnPvrProgramClickListener listener = PvrProgramCarouselAdapter.this.getListener();
                    // The listener is optional; with none set, taps outside selection mode are
                    // dropped.
                    if (listener != null) {
                        listener.onPvrProgramClick(item);
                    }
                }
            }

        }

        @Override
        public void onItemLongClick(@NotNull View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            // Unlike the other carousel adapters, long press does not use the interface default;
            // it toggles selection at the pressed position regardless of isSelectionEnabled.
            PvrProgramCarouselAdapter.this.toggleSelection(position);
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
    public final OnPvrProgramClickListener getListener() {
        return this.listener;
    }

    public final void setListener(@Nullable OnPvrProgramClickListener listener) {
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
        // View type 2 binds the "more" cell and gets no long-click wiring or selection colour.
        int viewType = this.getItemViewType(position);
        PvrProgram item;
        if (viewType != 2) {
            List<PvrProgram> items = this.getItems();
            if (items != null && (item = (PvrProgram) CollectionsKt.getOrNull(items, position)) != null) {
                holder.bindRecording(item);
                View view = holder.itemView;
                // Throws if the holder has no item view, before any colour is resolved.
                Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
                Context context = view.getContext();
                // Without a Context no colour resource can be resolved, so the background is left
                // unchanged.
                if (context != null) {
                    int colorRes;
                    // Membership is tested with contains on the item itself, so whether a cell
                    // shows as selected depends on how PvrProgram compares for equality.
                    if (this.getSelectedItems().contains(item)) {
                        colorRes = R.color.primary;
                    } else {
                        colorRes = android.R.color.transparent;
                    }

                    // Painted on every bind, selected or not, so a recycled cell highlighted for
                    // another recording is turned back to transparent.
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
                }
            }

            BaseViewHolder.ListenerBinder binder = BaseViewHolder.companion;
            View itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            // Bound for every position other than type 2, even when no item was found, so a long
            // press reaches onItemLongClick with this cell's position.
            binder.bindLongClickListener(itemView, this.getDefaultListener(), position);
        } else {
            holder.bindMore();
        }

    }

    @NotNull
    @Override
    public CarouselViewHolder2 onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Every view type uses the PVR carousel layout from the factory.
        return CarouselViewHolder2.factory.createPvrProgramCarousel(parent);
    }

    @Override
    public void onViewRecycled(@NotNull CarouselViewHolder2 holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onViewRecycled(holder);
        // Resets holder state after base recycling; the background is reset again on the next
        // bind.
        holder.reset();
    }

    public PvrProgramCarouselAdapter() {
        // Mask 1 has bit 0 set, so the three-argument constructor substitutes null for the passed
        // null context and the adapter starts without one.
        this(null, 1, null);
    }

    public PvrProgramCarouselAdapter(@Nullable Context context) {
        // Uses the landscape width dimension instead of the base width used by the program
        // carousel.
        super(context, R.dimen.carousel_view_base_landscape_width);
    }

    // Default-argument constructor: bit 0 of the mask replaces the context with null.
    public PvrProgramCarouselAdapter(Context context, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : context);
    }

    public interface OnPvrProgramClickListener {
        void onPvrProgramClick(@NotNull PvrProgram program);
    }
}
