/*
 * Inserts an inflated placeholder right after the view in its parent. The view becomes INVISIBLE,
 * so it keeps its space. hide removes the placeholder and makes the view VISIBLE. setPlaceholder
 * must be called before show, because show does nothing while layoutRes is still 0.
 */
package cz.o2.o2tv.views.skeleton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Covers one view with a placeholder of a given layout and size while loading. The placeholder
 * takes the view's place in its parent and the view is hidden until {@link #hide()}.
 */
public final class SkeletonViewItem implements LoadingDialog {
    private final View view;
    @LayoutRes
    private int layoutRes;
    private int width;
    private int height;
    private View placeholder;

    public SkeletonViewItem(View view) {
        this.view = view;
    }

    public void setPlaceholder(@LayoutRes int layoutRes, int width, int height) {
        this.layoutRes = layoutRes;
        this.width = width;
        this.height = height;
    }

    @Override
    public void show() {
        // A second show adds no second placeholder, and a view outside any ViewGroup gets none.
        if (placeholder != null || layoutRes == 0 || !(view.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        placeholder = LayoutInflater.from(view.getContext()).inflate(layoutRes, parent, false);
        // Copying ConstraintLayout params keeps the view's constraints, so the placeholder sits
        // where the view is; other parents get plain params. The size from setPlaceholder is then
        // applied either way.
        ViewGroup.LayoutParams params = view.getLayoutParams() instanceof ConstraintLayout.LayoutParams
                ? new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) view.getLayoutParams())
                : new ViewGroup.LayoutParams(width, height);
        params.width = width;
        params.height = height;
        view.setVisibility(View.INVISIBLE);
        parent.addView(placeholder, parent.indexOfChild(view) + 1, params);
    }

    @Override
    public void hide() {
        if (placeholder == null) {
            return;
        }
        ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        // Clearing the field lets a later show insert a placeholder again.
        placeholder = null;
        view.setVisibility(View.VISIBLE);
    }
}
