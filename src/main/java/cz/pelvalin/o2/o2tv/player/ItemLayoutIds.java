package cz.pelvalin.o2.o2tv.player;

/**
 * Inner package defaults asset alias.
 */
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ItemLayoutIds {

    // Literal resource id; it does not follow changes to the resources.
    public static final int itemLayout = 2131558408;
}
