/*
 * Routes list row clicks through one shared listener. ListenerBinder writes the adapter position
 * into the view's R.id.item_position tag and sets a PositionClickListener as the view's click or
 * long-click listener. On a click, DefaultImpls reads the tag back and calls onItemClick or
 * onItemLongClick with that position. PositionClickListenerHelper only forwards to DefaultImpls,
 * so Java implementers can delegate their onClick and onLongClick to it. clearImage separately
 * cancels Glide loads across a view tree.
 */
package cz.o2.o2tv.carousel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cz.o2.o2tv.R;

/**
 * Base of the list holders. Row clicks go to one shared {@link PositionClickListener}; the
 * row's position travels in the view's tag.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Both names refer to the same binder instance.
     */
    public static final ListenerBinder companion = new ListenerBinder();
    public static final ListenerBinder Companion = companion;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Cancels the image loads of the view and of its children.
     */
    public static void clearImage(View view) {
        // Recursion stops at ImageViews; any other view that is not a group is left untouched.
        if (view instanceof ImageView) {
            Glide.with(view).clear(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearImage(group.getChildAt(i));
            }
        }
    }

    public interface PositionClickListener extends View.OnClickListener, View.OnLongClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        /**
         * Default bodies: a click or long click reports the position bound to the view; a long
         * click on a position does nothing.
         */
        final class DefaultImpls {
            private DefaultImpls() {
            }

            public static void onItemLongClick(PositionClickListener listener, View view, int position) {
            }

            public static void onClick(PositionClickListener listener, View view) {
                // A view that was bound without a position, or was cleared, has no Integer tag,
                // and the click is dropped.
                Object position = view.getTag(R.id.item_position);
                if (position instanceof Integer) {
                    listener.onItemClick(view, (Integer) position);
                }
            }

            /**
             * Returns false when there is no Integer position, so the long click is not consumed
             * and the view's normal handling goes on.
             */
            public static boolean onLongClick(PositionClickListener listener, View view) {
                Object position = view.getTag(R.id.item_position);
                if (position instanceof Integer) {
                    listener.onItemLongClick(view, (Integer) position);
                    return true;
                }
                return false;
            }
        }

        final class PositionClickListenerHelper {
            private PositionClickListenerHelper() {
            }

            public static void noOpLongClick(PositionClickListener listener, View view, int position) {
                DefaultImpls.onItemLongClick(listener, view, position);
            }

            public static void dispatchClick(PositionClickListener listener, View view) {
                DefaultImpls.onClick(listener, view);
            }

            public static boolean dispatchLongClick(PositionClickListener listener, View view) {
                return DefaultImpls.onLongClick(listener, view);
            }
        }
    }

    public static final class ListenerBinder {
        ListenerBinder() {
        }

        /**
         * Writing the tag on every bind keeps a reused view reporting its current position while
         * the listener instance stays shared.
         */
        public void bindClickListener(View view, PositionClickListener listener, int position) {
            view.setTag(R.id.item_position, position);
            view.setOnClickListener(listener);
        }

        public void bindLongClickListener(View view, PositionClickListener listener, int position) {
            view.setTag(R.id.item_position, position);
            view.setOnLongClickListener(listener);
        }

        /**
         * Undoes both binds. setOnClickListener with a listener turns the view clickable, and
         * passing null does not turn that off, so the flags are reset explicitly and the position
         * tag is dropped.
         */
        public void clearListeners(View view) {
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setClickable(false);
            view.setLongClickable(false);
            view.setTag(R.id.item_position, null);
        }
    }
}
