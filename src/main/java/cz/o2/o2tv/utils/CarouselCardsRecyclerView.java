/*
 * Vertical-drag list: it takes the gesture from its children only once the movement is more
 * vertical than horizontal and longer than the system touch slop.
 */
package cz.o2.o2tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;

public final class CarouselCardsRecyclerView extends CustomRecyclerView {
    public CarouselCardsRecyclerView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    public CarouselCardsRecyclerView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }
    
    @Override
    public boolean shouldInterceptTouch(float deltaX, float deltaY) {
        int displacementY = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Example: with a slop of 8, deltaX 3 and deltaY 10 intercepts, while deltaY 6 does not.
        return (deltaX < deltaY) && (deltaY > displacementY);
    }
}
