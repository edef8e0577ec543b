package cz.o2.o2tv.common;

/**
 * Has no members; implementing it only tags a type.
 */
public interface ListingMarker {
    // item is just marker
}
