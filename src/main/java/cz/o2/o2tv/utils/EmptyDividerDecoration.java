package cz.o2.o2tv.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import cz.o2.o2tv.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Divider ItemDecoration to provide spacing between items with no visible divider
 **/
public final class EmptyDividerDecoration extends DividerItemDecoration {
    public EmptyDividerDecoration(Context context) {
        this(context, VERTICAL);
    }

    // Default-argument constructor: bit 1 of the mask replaces the orientation with VERTICAL.
    public EmptyDividerDecoration(Context context, int orientation, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? VERTICAL : orientation);
    }

    public EmptyDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.divider_empty);
        // If the resource cannot be loaded, the divider set up by DividerItemDecoration stays in
        // use.
        if (drawable != null) {
            setDrawable(drawable);
        }
    }
}
