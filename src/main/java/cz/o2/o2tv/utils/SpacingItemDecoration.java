/*
 * Gives every item the same left and right offset in pixels and leaves top and bottom as they are.
 */
package cz.o2.o2tv.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration to provide spacing left and right
 **/
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    
    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }
    
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // With spacing 8, neighbouring items end up 16 apart, and the first and last items sit 8
        // from the list edges.
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
