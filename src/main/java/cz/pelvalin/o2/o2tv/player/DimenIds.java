/*
 * Exposes dimension resource ids as constants, two as fixed numbers and one from the generated R
 * class.
 */
package cz.pelvalin.o2.o2tv.player;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class DimenIds {

    public static final int controlsHeight = 2131099721;
    public static final int controlsPadding = 2131099734;
    public static final int seek_marker_padding_bottom = cz.o2.o2tv.R.dimen.seek_marker_padding_bottom;
}
