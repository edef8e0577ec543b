/*
 * Base for search screens that inflates fragment_search, adds a menu with a clear-search action
 * and reaches the search field through the abstract findCachedView. The clear action is shown only
 * when the field holds non-blank text at menu creation, and choosing it empties the field. The
 * toolbar title and the action's label are looked up through L.getString by key.
 */
package cz.o2.o2tv.fragments2;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cz.pelvalin.mobile.langusta.L;
import cz.o2.o2tv.R;
import cz.o2.o2tv.views.InstantAutoComplete;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class BaseSearchFragment extends BaseContentFragment {

    public abstract View findCachedView(int id);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    protected String getTitle() {
        return L.getString("navigation.search.title");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Integer itemId = item != null ? Integer.valueOf(item.getItemId()) : null;
        int i = R.id.action_clear_search_field;
        // The id is boxed only so a null item counts as no match and falls through to the
        // superclass.
        if (itemId != null && itemId.intValue() == i) {
            ((InstantAutoComplete) findCachedView(R.id.editText_search)).setText("");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Intrinsics.checkParameterIsNotNull(menu, "menu");
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem findItem = menu.findItem(R.id.action_clear_search_field);
        if (findItem != null) {
            findItem.setTitle(L.getString("clear.search.field"));
        }
        // Visibility is computed only when the menu is created: a missing field, null text or
        // whitespace-only text such as "  " hides the action.
        MenuItem findItem2 = menu.findItem(R.id.action_clear_search_field);
        if (findItem2 != null) {
            InstantAutoComplete instantAutoComplete = (InstantAutoComplete) findCachedView(R.id.editText_search);
            Editable text = instantAutoComplete != null ? instantAutoComplete.getText() : null;
            boolean visible = true;
            if (text == null || StringsKt.isBlank(text)) {
                visible = false;
            }
            findItem2.setVisible(visible);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Passing false for attachToRoot lets the fragment framework attach the returned view to
        // the container.
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
}
