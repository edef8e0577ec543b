/*
 * The two states a carousel can be in: loading or loaded.
 */
package cz.o2.o2tv.core.models.unity;

public enum CarouselState {
    LOADING,
    LOADED
}
