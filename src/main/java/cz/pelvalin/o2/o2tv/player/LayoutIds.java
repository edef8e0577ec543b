package cz.pelvalin.o2.o2tv.player;

/**
 * Inner package asset aliases.
 */
@SuppressWarnings({"unused", "Native2Ascii"})
public final class LayoutIds {

    // Literal resource id; it does not follow changes to the resources.
    public static final int playerLayout = 2130903042;
}
