package cz.o2.o2tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link RecyclerView} that negotiates its touch stream with its ancestors.
 *
 * <p>On {@link MotionEvent#ACTION_DOWN} the ancestors are kept from intercepting the gesture. For
 * the following events they may intercept again, and {@link #shouldInterceptTouch} decides whether
 * this view takes the gesture from its children.
 */
public abstract class CustomRecyclerView extends RecyclerView {
    private float downX;
    private float downY;
    
    public CustomRecyclerView(Context context) {
        super(context);
    }
    
    public CustomRecyclerView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    public CustomRecyclerView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }
    
    /**
     * Decides whether this view intercepts the touch stream from its children.
     *
     * @param deltaX The absolute horizontal distance between the initial {@link MotionEvent#ACTION_DOWN} 
     * event and the event currently being intercepted.
     * @param deltaY The absolute vertical distance between the initial {@link MotionEvent#ACTION_DOWN} 
     * event and the event currently being intercepted.
     * @return Whether to intercept the event.
     */
    public abstract boolean shouldInterceptTouch(float deltaX, float deltaY);
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Ancestors may not intercept while the gesture starts; every later event lets them
        // intercept again, so they can still claim drags this view rejects.
        boolean isActionDown = e.getAction() == MotionEvent.ACTION_DOWN;
        getParent().requestDisallowInterceptTouchEvent(isActionDown);
        
        // A touch-down during a fling stops it, so the list halts under the finger.
        if (isActionDown && getScrollState() == SCROLL_STATE_SETTLING) {
            /* If this is a gesture aimed at cancelling a fling: */
            stopScroll();
        }
        
        /* Feed the event to RecyclerView's own touch handling. */
        super.onTouchEvent(e);
        
        if (isActionDown) {
            /* Remember where the gesture started and never intercept the ACTION_DOWN itself: */
            downX = e.getX();
            downY = e.getY();
            return false;
        }
        
        // Distances are absolute, so direction is ignored: a move from (100, 50) to (70, 90) gives
        // deltaX 30 and deltaY 40.
        float deltaX = Math.abs(e.getX() - downX);
        float deltaY = Math.abs(e.getY() - downY);
        return shouldInterceptTouch(deltaX, deltaY);
    }
}
