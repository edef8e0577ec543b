/*
 * Layout resource ids kept as fixed int constants; PlayerFragment2 inflates its view from
 * fragmentPlayerLayout.
 */
package cz.pelvalin.o2.o2tv.player;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class FragmentLayoutIds {

    public static final int controlsLayout = 2131492899;
    public static final int overlayLayout = 2131492945;
    public static final int fragmentPlayerLayout = 2131492946;
}
