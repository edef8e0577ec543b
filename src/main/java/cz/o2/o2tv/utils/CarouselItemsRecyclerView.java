/*
 * Horizontal-drag list: it takes the gesture from its children only once the movement is more
 * horizontal than vertical and longer than the system touch slop.
 */
package cz.o2.o2tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public final class CarouselItemsRecyclerView extends CustomRecyclerView {
    public CarouselItemsRecyclerView(Context context) {
        super(context);
    }
    
    public CarouselItemsRecyclerView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    public CarouselItemsRecyclerView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }
    
    @Override
    public boolean shouldInterceptTouch(float deltaX, float deltaY) {
        int displacementX = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Equal deltas never intercept; with a slop of 8, deltaX 12 and deltaY 4 intercepts, while
        // deltaX 12 and deltaY 12 does not.
        return (deltaX > deltaY) && (deltaX > displacementX);
    }
}
