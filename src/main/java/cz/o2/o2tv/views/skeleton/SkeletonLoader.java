/*
 * Swaps a RecyclerView between its real adapter and a placeholder adapter. attachAdapter stores
 * the real adapter and builds the placeholder adapter; bindAdapter and bind only call
 * attachAdapter. show installs the placeholder adapter and hide puts the stored adapter back. Both
 * do nothing until an adapter has been attached, and each first checks which adapter is installed,
 * so repeated calls don't reset the list.
 */
package cz.o2.o2tv.views.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fills a list with placeholder rows of a given layout while loading, in place of its adapter,
 * and puts the adapter back on {@link #hide()}.
 */
public final class SkeletonLoader implements LoadingDialog {
    /**
     * The placeholder list always shows this many rows.
     */
    private static final int ROWS = 10;
    private final RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;
    private RecyclerView.Adapter<?> skeletonAdapter;

    public SkeletonLoader(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void attachAdapter(RecyclerView.Adapter<?> adapter, @LayoutRes final int itemLayout) {
        this.adapter = adapter;
        this.skeletonAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each row is the item layout, inflated into the list but never bound, because
                // onBindViewHolder is empty.
                View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return ROWS;
            }
        };
    }

    public void bindAdapter(RecyclerView.Adapter<?> adapter, @LayoutRes int itemLayout) {
        attachAdapter(adapter, itemLayout);
    }

    public void bind(RecyclerView.Adapter<?> adapter, @LayoutRes int itemLayout) {
        attachAdapter(adapter, itemLayout);
    }

    @Override
    public void show() {
        if (skeletonAdapter != null && recyclerView.getAdapter() != skeletonAdapter) {
            recyclerView.setAdapter(skeletonAdapter);
        }
    }

    @Override
    public void hide() {
        // The stored adapter is restored only while the placeholder adapter is installed, so an
        // adapter that was set elsewhere in the meantime is left alone.
        if (skeletonAdapter != null && recyclerView.getAdapter() == skeletonAdapter) {
            recyclerView.setAdapter(adapter);
        }
    }
}
