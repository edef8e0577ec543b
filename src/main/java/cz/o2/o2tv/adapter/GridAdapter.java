/*
 * Lays out a footer-capable list as a grid. The column count is computed once in the constructor
 * from the screen width, less a 16dp padding dimension on each side, divided by the given card
 * width dimension. getItemCount pads the total up to a multiple of the column count, so the last
 * row is always full. Binding shows a cell only when it holds an item or is the footer position,
 * and padding cells are passed false to makeVisible.
 */
package cz.o2.o2tv.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

import cz.o2.o2tv.R;
import cz.o2.o2tv.extensions2.ViewExtensions;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public abstract class GridAdapter<DATA, VH extends RecyclerView.ViewHolder> extends FooterAdapter<DATA, VH> {
    /**
     * Always at least 1, which also keeps the modulo in getItemCount from dividing by zero.
     */
    private int columns;

    public GridAdapter(Context context, @DimenRes int dimenRes) {
        float screenWidth;
        float availablePadding;
        Display display;
        Object systemService;
        Resources resources;
        if (context != null) {
            systemService = context.getSystemService("window");
        } else {
            systemService = null;
        }
        // Without a usable WindowManager the display stays null, the Point stays at 0, and the
        // column count falls back to 1.
        if (!(systemService instanceof WindowManager)) {
            systemService = null;
        }
        WindowManager windowManager = (WindowManager) systemService;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        } else {
            display = null;
        }
        Point size = new Point();
        if (display != null) {
            display.getSize(size);
        }
        screenWidth = size.x;
        if (context != null && (resources = context.getResources()) != null) {
            availablePadding = resources.getDimension(R.dimen.padding_16dp);
        } else {
            availablePadding = 0.0F;
        }
        float availableScreenWidth = screenWidth - (2 * availablePadding);
        float cardWidth;
        if (context != null && (resources = context.getResources()) != null) {
            cardWidth = resources.getDimension(dimenRes);
        } else {
            // With no context, MAX_VALUE makes the quotient 0, so the column count falls back to
            // 1.
            cardWidth = Float.MAX_VALUE;
        }
        // For example, a 1080px screen with 48px padding on each side leaves 984; divided by a
        // 300px card that gives 3.28, which truncates to 3 columns. Math.max gives 1 when a card
        // is wider than the space.
        this.columns = Math.max(1, (int) (availableScreenWidth / cardWidth));
    }

    /**
     * Given 6 items plus a footer (7) and 3 columns, the remainder is 1, so the count becomes 9.
     * Because FooterAdapter.getItemViewType uses this padded count, the type-2 position is 8 here,
     * not 6.
     */
    public int getItemCount() {
        int itemCount = super.getItemCount();
        int remainingColumns = itemCount % this.columns;
        if (remainingColumns != 0) {
            return itemCount + (this.columns - remainingColumns);
        }
        return itemCount;
    }

    @CallSuper
    public void onBindViewHolder(VH holder, int position) {
        boolean z;
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Calling super first attaches the shared click listener to every cell, padding cells
        // included.
        super.onBindViewHolder(holder, position);
        List<DATA> currentItems = getItems();
        Object item = currentItems != null ? CollectionsKt.getOrNull(currentItems, position) : null;
        View view = holder.itemView;
        if (view != null) {
            // A cell is shown if it holds a real item or sits at the footer position; every other
            // padded position is passed false.
            if (item != null || (getHasFooter() && getItemViewType(position) == 2)) {
                z = true;
            } else {
                z = false;
            }
            ViewExtensions.makeVisible(view, z, 4);
        }
    }
}
