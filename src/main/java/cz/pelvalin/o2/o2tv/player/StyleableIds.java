package cz.pelvalin.o2.o2tv.player;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class StyleableIds {

    /**
     * Attribute arrays; the position in each array is the index used when reading that
     * attribute.
     */
    public static final int[] playerAttrs = cz.o2.o2tv.R.styleable.LiveSeekBar;
    public static final int liveSeekBarLiveText = 0;
    public static final int resizeFit = 0;
    public static final int resizeFill = 0;
    public static final int resizeFixedWidth = 1;
    public static final int resizeFixedHeight = 2;
    public static final int[] controllerAttrs = cz.o2.o2tv.R.styleable.PlayerSeekBar;
}
