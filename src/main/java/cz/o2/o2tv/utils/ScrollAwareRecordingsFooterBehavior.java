package cz.o2.o2tv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Behavior of the recordings footer.
 * The footer is scrolled out of the screen or scrolled into the screen
 * based on the vertical nested scrolling.
 * While a show/hide animation is in progress, it is not started again on scroll change,
 * so whether the animation is in progress is tracked manually.
 **/
public final class ScrollAwareRecordingsFooterBehavior extends CoordinatorLayout.Behavior<View> {
    private boolean animating;
    
    public ScrollAwareRecordingsFooterBehavior(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child,
                                       View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Accepts only a purely vertical nested scroll; any other axes value is left to the
        // superclass.
        return (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL)
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }
    
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        
        /* Don't start another show/hide animation at the moment when one is in progress: */
        if (animating) return;
        
        // Scrolling the content forward (positive dy) hides the footer, scrolling back shows it; a
        // zero dy changes nothing.
        if (dyConsumed > 0) hideFooter(child);
        else if (dyConsumed < 0) showFooter(child);
    }
    
    private void showFooter(View view) {
        // Made visible before animating, because a finished hide leaves the footer INVISIBLE.
        view.setVisibility(View.VISIBLE);
        ViewCompat.animate(view).translationY(0).setInterpolator(new DecelerateInterpolator())
                .withLayer().setListener(createAnimatorListener(null)).start();
    }
    
    private void hideFooter(View view) {
        // Slides the footer down by its own height and hides it only when the animation ends; a
        // cancelled hide leaves it visible but translated.
        ViewCompat.animate(view).translationY(view.getHeight()).setInterpolator(new AccelerateInterpolator())
                .withLayer().setListener(createAnimatorListener(() -> {
            view.setVisibility(View.INVISIBLE);
            return Unit.INSTANCE;
        })).start();
    }
    
    /**
     * The flag is raised when an animation starts and cleared on end or cancel; onEnd runs only
     * after a normal end.
     */
    private ViewPropertyAnimatorListener createAnimatorListener(Function0<Unit> onEnd) {
        return new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                animating = true;
            }
            
            @Override
            public void onAnimationEnd(View view) {
                animating = false;
                if (onEnd != null) onEnd.invoke();
            }
            
            @Override
            public void onAnimationCancel(View view) {
                animating = false;
            }
        };
    }
}
