/*
 * Shows SimpleIdItem rows in SimpleListViewHolder over SimpleListAdapter, with the indicator shown
 * or hidden for the whole adapter. Each bind attaches the shared itemListener to the row view for
 * click and long click, together with the row's position, and recycling clears those listeners.
 * itemListener maps a position back to an item and forwards it to the optional ItemListener's
 * onItemClick or onItemLongClick.
 */
package cz.o2.o2tv.adapters;

import android.view.View;
import android.view.ViewGroup;

import cz.o2.o2tv.adapter.SimpleListAdapter;
import cz.o2.o2tv.carousel.BaseViewHolder;
import cz.o2.o2tv.carousel.BaseViewHolder.ListenerBinder;
import cz.o2.o2tv.carousel.BaseViewHolder.PositionClickListener;
import cz.o2.o2tv.carousel.SimpleListViewHolder;
import cz.o2.o2tv.core.models.SimpleIdItem;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class SimpleIdAdapter extends SimpleListAdapter<SimpleIdItem, SimpleListViewHolder> {
    /**
     * Both callbacks read items and listener when the event happens; a position with no item, or
     * no listener set, does nothing.
     */
    private final PositionClickListener itemListener = new PositionClickListener() {
        @Override
        public void onItemClick(View view, int i) {
            List items = getItems();
            if (items != null) {
                SimpleIdItem simpleIdItem = (SimpleIdItem) CollectionsKt.getOrNull(items, i);
                if (simpleIdItem != null) {
                    ItemListener listener = getListener();
                    if (listener != null) {
                        listener.onItemClick(simpleIdItem);
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int i) {
            List items = getItems();
            if (items != null) {
                SimpleIdItem simpleIdItem = (SimpleIdItem) CollectionsKt.getOrNull(items, i);
                if (simpleIdItem != null) {
                    ItemListener listener = getListener();
                    if (listener != null) {
                        listener.onItemLongClick(simpleIdItem);
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            PositionClickListener.DefaultImpls.onClick(this, view);
        }

        @Override
        public boolean onLongClick(View view) {
            return PositionClickListener.DefaultImpls.onLongClick(this, view);
        }
    };
    private ItemListener listener;
    private final boolean showIndicator;

    public interface ItemListener {

        /**
         * DefaultImpls.onItemClick has an empty body; the interface methods themselves have no
         * defaults, so an implementer still defines both.
         */
        public final class DefaultImpls {
            public static void onItemClick(ItemListener itemListener, SimpleIdItem simpleIdItem) {
            }
        }

        void onItemClick(SimpleIdItem simpleIdItem);

        void onItemLongClick(SimpleIdItem simpleIdItem);
    }

    // The indicator is shown by default.
    public SimpleIdAdapter() {
        this(true);
    }

    public SimpleIdAdapter(boolean z) {
        this.showIndicator = z;
    }

    public final ItemListener getListener() {
        return this.listener;
    }

    /**
     * No super call is made, and a position without an item is neither bound nor given listeners.
     */
    public void onBindViewHolder(SimpleListViewHolder simpleListViewHolder, int i) {
        List items = getItems();
        SimpleIdItem simpleIdItem = items != null ? (SimpleIdItem) CollectionsKt.getOrNull(items, i) : null;
        if (simpleIdItem != null) {
            // The indicator visibility is VISIBLE or GONE, fixed by showIndicator at construction.
            simpleListViewHolder.bind(simpleIdItem, this.showIndicator ? View.VISIBLE : View.GONE);
            ListenerBinder listenerBinder = BaseViewHolder.companion;
            View view = simpleListViewHolder.itemView;
            // The position passed is the one current at bind time; itemListener looks it up
            // against the items present when the click happens.
            listenerBinder.bindClickListener(view, this.itemListener, i);
            view = simpleListViewHolder.itemView;
            listenerBinder.bindLongClickListener(view, this.itemListener, i);
        }
    }

    public SimpleListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SimpleListViewHolder(viewGroup);
    }

    /**
     * Clearing on recycle stops a reused view from firing itemListener with the position from its
     * previous binding.
     */
    public void onViewRecycled(SimpleListViewHolder simpleListViewHolder) {
        super.onViewRecycled(simpleListViewHolder);
        View view = simpleListViewHolder.itemView;
        if (view != null) {
            ListenerBinder listenerBinder = BaseViewHolder.companion;
            listenerBinder.clearListeners(view);
        }
    }

    /**
     * Passing null turns click delivery off, because both callbacks check for a listener each
     * time.
     */
    public final void setListener(ItemListener itemListener) {
        this.listener = itemListener;
    }
}
