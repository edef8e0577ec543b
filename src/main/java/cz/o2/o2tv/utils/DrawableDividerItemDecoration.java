package cz.o2.o2tv.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Divider ItemDecoration that draws the given drawable between items.
 **/
public final class DrawableDividerItemDecoration extends DividerItemDecoration {
    public DrawableDividerItemDecoration(Context context, int orientation, Drawable drawable) {
        super(context, orientation);
        setDrawable(drawable);
    }
}
