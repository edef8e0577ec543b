/*
 * Holds the FragmentReplacer supplied by the host activity: onAttach requires the context to
 * implement it and throws IllegalArgumentException otherwise, and onDetach drops it, so
 * getFragmentable() returns null whenever the fragment is detached.
 */
package cz.o2.o2tv.fragments2;

import android.content.Context;

import cz.o2.o2tv.activities.base.FragmentReplacer;

public class BaseFragmentableFragment extends BaseFragment {
    private FragmentReplacer fragmentable;

    @Override
    public void clearViews() {
    }

    protected final FragmentReplacer getFragmentable() {
        return this.fragmentable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentReplacer) {
            this.fragmentable = (FragmentReplacer) context;
            return;
        }
        throw new IllegalArgumentException("Context must implements Fragmentable");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.fragmentable = null;
    }
}
