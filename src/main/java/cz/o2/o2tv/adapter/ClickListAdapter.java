/*
 * Adds item-click handling to a selectable list adapter. The first time a row is bound, one
 * position-aware listener is created, and it is then attached to every row that has an item. A
 * click looks up the item at the clicked position in getItems and passes it to the optional item
 * callback. The listener's other methods defer to the helper's noOpLongClick, dispatchLongClick
 * and dispatchClick. Recycling a holder clears its view's listeners before the superclass runs, so
 * subclasses overriding bind or recycle must call super.
 */
package cz.o2.o2tv.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public abstract class ClickListAdapter<DATA, VH extends RecyclerView.ViewHolder> extends SelectableAdapter<DATA, VH> {
    /**
     * Receives the clicked item; while null, item clicks do nothing.
     */
    private Function1<? super DATA, Unit> itemCallback;
    /**
     * Created on the first bind and shared by every row, since the row position travels with the
     * binding rather than with the listener.
     */
    private PositionClickListener clickListener;

    /**
     * Subclasses may override this to supply their own listener; it is called only from
     * onBindViewHolder, and only while clickListener is still null.
     */
    protected PositionClickListener createItemListener() {
        return new PositionClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                Function1<DATA, Unit> itemCallback = ClickListAdapter.this.getItemCallback();
                if (itemCallback != null) {
                    List<DATA> items = ClickListAdapter.this.getItems();
                    if (items != null) {
                        // items.get throws if the list has shrunk below the bound position by the
                        // time the click arrives.
                        itemCallback.invoke(items.get(position));
                    } else {
                        // A non-null callback with a null item list ends in a NullPointerException
                        // here.
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                PositionClickListener.PositionClickListenerHelper.noOpLongClick(this, view, position);
            }

            @Override
            public boolean onLongClick(View view) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                return PositionClickListener.PositionClickListenerHelper.dispatchLongClick(this, view);
            }

            @Override
            public void onClick(View view) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                PositionClickListener.PositionClickListenerHelper.dispatchClick(this, view);
            }
        };
    }

    protected final PositionClickListener getClickListener() {
        return this.clickListener;
    }

    public final Function1<DATA, Unit> getItemCallback() {
        return (Function1<DATA, Unit>) this.itemCallback;
    }

    public final void setItemCallback(Function1<? super DATA, Unit> itemCallback) {
        this.itemCallback = itemCallback;
    }


    @CallSuper
    public void onBindViewHolder(VH holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Deferred to the first bind so that an overriding createItemListener is used.
        if (this.clickListener == null) {
            this.clickListener = this.createItemListener();
        }

        // getOrNull yields null for out-of-range positions, so a row is wired only when a non-null
        // item exists there; for example, position 5 in a 3-item list gets no listener.
        if ((this.getItems() != null ? CollectionsKt.getOrNull(this.getItems(), position) : null) != null) {
            BaseViewHolder.ListenerBinder binder = BaseViewHolder.companion;
            View itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "it.itemView");
            binder.bindClickListener(itemView, this.clickListener, position);
        }

    }

    @CallSuper
    public void onViewRecycled(VH holder) {

        Intrinsics.checkParameterIsNotNull(holder, "holder");
        View itemView = holder.itemView;
        if (itemView != null) {
            BaseViewHolder.ListenerBinder clear = BaseViewHolder.companion;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "it");
            // Clearing listeners before the view is reused keeps a recycled row from keeping a
            // listener bound to its old position.
            clear.clearListeners(itemView);
        }

        super.onViewRecycled(holder);
    }
}
