/*
 * Gives player package code the app's four icon ids, for the active and inactive states and the
 * short and long rewind, as constants.
 */
package cz.pelvalin.o2.o2tv.player;

import cz.o2.o2tv.R;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class DrawableRes2 {

    public static final int activeStateIcon = R.drawable.activeStateIcon;
    public static final int inactiveStateIcon = R.drawable.inactiveStateIcon;
    public static final int rewindShortIcon = R.drawable.rewindShortIcon;
    public static final int rewindLongIcon = R.drawable.rewindLongIcon;
}
