package cz.pelvalin.o2.o2tv.player;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings("unused")
public final class StyleableIds {

    /**
     * Literal attribute ids; the position in each array is the index used when reading that
     * attribute.
     */
    public static final int[] playerAttrs = {2130969042};
    public static final int resizeFit = 0;
    public static final int resizeFill = 0;
    public static final int resizeFixedWidth = 1;
    public static final int resizeFixedHeight = 2;
    public static final int[] controllerAttrs = {2130969026, 2130969028, 2130969029};
}
