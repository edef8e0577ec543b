/*
 * Builds a themed PopupMenu from a list of items, using each item's index as its menu id and order
 * and a caller-supplied function for its title. A listener keeps the list and maps a clicked id
 * back to its item before calling the caller's click handler. Ids line up with items only while
 * the list keeps the same order and size.
 */
package cz.o2.o2tv.dialogs;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import cz.o2.o2tv.R;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

/**
 * Helper used for creating PopupMenus with ease
 */
public final class PopupMenuHelper {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final PopupMenuHelper instance = new PopupMenuHelper();

    private PopupMenuHelper() {
    }

    public final <T> PopupMenu createPopupMenu(Context context, View anchorView, List<? extends T> items, Function1<? super T, String> titleMappingFunction, Function1<? super T, Unit> itemClickListener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(anchorView, "anchorView");
        Intrinsics.checkParameterIsNotNull(items, "items");
        Intrinsics.checkParameterIsNotNull(titleMappingFunction, "titleMappingFunction");
        Intrinsics.checkParameterIsNotNull(itemClickListener, "itemClickListener");
        // The wrapper applies PopupMenuStyle to the menu without changing the caller's context.
        PopupMenu menu = new PopupMenu(new ContextThemeWrapper(context, R.style.PopupMenuStyle), anchorView);
        int index = 0;
        Iterator<? extends T> it = items.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            T item = it.next();
            int actionIndex = index;
            index = actionIndex + 1;
            // Throws if the counter wraps past Integer.MAX_VALUE, which would otherwise produce
            // negative ids.
            if (actionIndex < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // The item's position is used as its id so the click listener can look it up again
            menu.getMenu().add(0, actionIndex, actionIndex, (CharSequence) titleMappingFunction.invoke(item));
        }
        // The listener receives the same list that was iterated above, so a clicked id indexes the
        // item that produced its title.
        menu.setOnMenuItemClickListener(new PopupMenuHelper$createPopupMenu$1(itemClickListener, (List) items));
        return menu;
    }

    final class PopupMenuHelper$createPopupMenu$1 implements PopupMenu.OnMenuItemClickListener {
        final Function1 $itemClickListener;
        final List $items;

        PopupMenuHelper$createPopupMenu$1(Function1 itemClickListener, List items) {
            this.$itemClickListener = itemClickListener;
            this.$items = items;
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            Function1 function1 = this.$itemClickListener;
            List list = this.$items;
            Intrinsics.checkExpressionValueIsNotNull(item, "item");
            // The id is the item's index assigned when the menu was filled; returning true marks
            // the click as handled.
            function1.invoke(list.get(item.getItemId()));
            return true;
        }
    }
}
