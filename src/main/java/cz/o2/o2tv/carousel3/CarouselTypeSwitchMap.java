/*
 * Maps five CarouselType ordinals to switch case numbers 1 to 5; the array is sized from values(),
 * so any other type keeps 0 and matches no numbered case.
 */
package cz.o2.o2tv.carousel3;

import cz.o2.o2tv.core.models.unity.CarouselType;

public final class CarouselTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0 = new int[CarouselType.values().length];

    static {
        $EnumSwitchMapping$0[CarouselType.CHANNELS.ordinal()] = 1;
        $EnumSwitchMapping$0[CarouselType.LIST.ordinal()] = 2;
        $EnumSwitchMapping$0[CarouselType.CATEGORY_TV.ordinal()] = 3;
        $EnumSwitchMapping$0[CarouselType.PROGRAMS.ordinal()] = 4;
        $EnumSwitchMapping$0[CarouselType.MOVIES.ordinal()] = 5;
    }
}
