/*
 * Adds an optional trailing footer row to a selectable list adapter. With hasFooter set,
 * getItemCount reports one position past the items, and getItemViewType marks that last position
 * as type 2 and every other position as type 1. Every bound row gets the same itemListener. On a
 * click, it checks the view type at the position and hands the click to footerListener, which runs
 * footerCallback, or to getDefaultListener for ordinary rows. Recycling clears the row's listeners
 * before the superclass runs.
 */
package cz.o2.o2tv.adapter;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public abstract class FooterAdapter<DATA, VH extends RecyclerView.ViewHolder> extends SelectableAdapter<DATA, VH> {
    /**
     * The setter only stores the flag, so the count and view types change on the next query;
     * refreshing the list is left to the caller.
     */
    private boolean hasFooter;
    /**
     * Takes no argument, because the footer has no item; while null, footer clicks do nothing.
     */
    private Function0<Unit> footerCallback;
    private PositionClickListener defaultListener;
    /**
     * Ignores the position and only runs footerCallback.
     */
    private final PositionClickListener footerListener = new PositionClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Function0<Unit> footerCallback2 = FooterAdapter.this.getFooterCallback();
            if (footerCallback2 != null) {
                footerCallback2.invoke();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            return PositionClickListener.PositionClickListenerHelper.dispatchLongClick(this, view);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListener.PositionClickListenerHelper.noOpLongClick(this, view, position);
        }

        @Override
        public void onClick(View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListener.PositionClickListenerHelper.dispatchClick(this, view);
        }
    };
    /**
     * Shared by all rows and routes each click by the view type at its position.
     */
    private PositionClickListener itemListener = new PositionClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            PositionClickListener listener = null;
            // Type 2 is the footer position that getItemViewType computes.
            if (getItemViewType(position) == 2) {
                listener = getFooterListener();
            } else if ((listener = getDefaultListener()) == null) {
                return;
            }
            listener.onItemClick(view, position);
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

    /**
     * Returns the defaultListener field; subclasses can override this to handle clicks on ordinary
     * items.
     */
    protected PositionClickListener getDefaultListener() {
        return defaultListener;
    }


    protected final PositionClickListener getFooterListener() {
        return footerListener;
    }

    @Override
    public int getItemCount() {
        int itemCount;
        List<DATA> items = getItems();
        // A null list gives 0 even with a footer, so no lone footer row appears; 4 items with a
        // footer give 5.
        if (items != null) {
            int size = items.size();
            if (hasFooter) {
                size++;
            }
            itemCount = size;
        } else {
            itemCount = 0;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Calls the possibly overridden getItemCount, so the footer is whatever position is last
        // in that count; with a count of 5, position 4 returns 2.
        if (!hasFooter || getItemCount() - 1 != position) {
            return 1;
        }
        return 2;
    }

    public final boolean getHasFooter() {
        return hasFooter;
    }

    public final Function0<Unit> getFooterCallback() {
        return footerCallback;
    }

    public final void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public final void setFooterCallback(Function0<Unit> footerCallback) {
        this.footerCallback = footerCallback;
    }

    @CallSuper
    public void onBindViewHolder(VH holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        BaseViewHolder.ListenerBinder listenerBinder = BaseViewHolder.companion;
        View view = holder.itemView;
        Intrinsics.checkExpressionValueIsNotNull(view, "holder.itemView");
        // Binds every position, footer included, without checking for an item, because
        // itemListener does the routing itself.
        listenerBinder.bindClickListener(view, this.itemListener, position);
    }

    @CallSuper
    public void onViewRecycled(VH holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        View view = holder.itemView;
        if (view != null) {
            BaseViewHolder.ListenerBinder listenerBinder = BaseViewHolder.companion;
            Intrinsics.checkExpressionValueIsNotNull(view, "it");
            listenerBinder.clearListeners(view);
        }
        // Listeners are cleared first so the reused view carries no stale position.
        super.onViewRecycled(holder);
    }
}
