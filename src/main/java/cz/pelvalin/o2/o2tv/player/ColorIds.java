/*
 * Gives player code the app's controls background color id.
 */
package cz.pelvalin.o2.o2tv.player;

import cz.o2.o2tv.R;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class ColorIds {

    public static final int controlsBackground = R.color.controlsBackground;
}
