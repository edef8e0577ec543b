/*
 * Holds one private constant key string and no other members.
 */
package cz.o2.o2tv.core.models.unity;

public final class CarouselKt {
    private static final String KEY_ADULTS_ONLY = "adultsOnly";
}
