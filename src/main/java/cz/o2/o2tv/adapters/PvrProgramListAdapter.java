/*
 * Lists PvrProgram recordings in RecordingListViewHolder rows, with selection behaviour like the
 * carousel variant but built on ClickListAdapter. Instead of holding a listener field, this
 * adapter supplies its item listener through createItemListener. A tap then reaches
 * getItemCallback when selection is off, or toggles selection when it is on. Each bind routes the
 * row's long press to the base class's click listener for its position, and paints the background
 * from the selected-items set.
 */
package cz.o2.o2tv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import cz.o2.o2tv.R;
import cz.o2.o2tv.adapter.ClickListAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.RecordingListViewHolder;
import cz.o2.o2tv.core.models.nangu.PvrProgram;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PvrProgramListAdapter extends ClickListAdapter<PvrProgram, RecordingListViewHolder> {

    @Override
    public void onBindViewHolder(@NotNull RecordingListViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        super.onBindViewHolder(holder, position);
        List<PvrProgram> items = this.getItems();
        if (items != null) {
            // getOrNull returns null for a position past the list's end, and such a row gets no
            // binding, listener or colour here.
            PvrProgram program = (PvrProgram) CollectionsKt.getOrNull(items, position);
            if (program != null) {
                holder.bind(program);
                BaseViewHolder.ListenerBinder binder = BaseViewHolder.companion;
                View itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                // Long press on the row goes to the base class's click listener with this row's
                // position, which can end in onItemLongClick below.
                binder.bindLongClickListener(itemView, this.getClickListener(), position);
                View itemView1 = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView1, "holder.itemView");
                Context context = itemView1.getContext();
                // Without a Context no colour can be resolved, so the background is left
                // unchanged.
                if (context != null) {
                    boolean isSelected = this.getSelectedItems().contains(program);
                    // Repainted on every bind, selected or not, so a recycled row drops the
                    // highlight of the recording it showed before.
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(context, isSelected ? R.color.primary : android.R.color.transparent));
                }
            }
        }

    }

    @NotNull
    @Override
    public RecordingListViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // viewType is ignored; every row uses the same holder.
        return new RecordingListViewHolder(parent);
    }

    @NotNull
    @Override
    protected PositionClickListener createItemListener() {
        // Returns a new anonymous listener on each call, holding no state beyond the enclosing
        // adapter.
        return new PositionClickListener() {
            @Override
            public void onItemClick(@NotNull View view, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                // While selection is enabled a tap only toggles the selection at that position and
                // never reaches the callback.
                boolean selected = PvrProgramListAdapter.this.isSelectionEnabled();
                if (selected) {
                    PvrProgramListAdapter.this.toggleSelection(position);
                } else if (!selected) {
                    Function1 callback = PvrProgramListAdapter.this.getItemCallback();
                    // The callback is optional; with none set a tap outside selection mode does
                    // nothing.
                    if (callback != null) {
                        List items = PvrProgramListAdapter.this.getItems();
                        // Unlike the bind path, this lookup does not tolerate a missing list: a
                        // null list throws NullPointerException, and the position is read with get
                        // rather than getOrNull.
                        if (items == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }

                        Unit unit = (Unit) callback.invoke(items.get(position));
                    }
                }

            }

            @Override
            public void onItemLongClick(@NotNull View view, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                // Runs the interface's default long-click handling first and then toggles
                // selection, so one long press does both.
                PositionClickListener.DefaultImpls.onItemLongClick(this, view, position);
                PvrProgramListAdapter.this.toggleSelection(position);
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
    }
}
