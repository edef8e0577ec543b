/*
 * Ordinal-to-case tables for the three carousel switches in BaseContentFragment: table 0 serves
 * onCarouselClick, table 1 serves onShowAllClick and table 2 serves onCarouselTitleClick. Each
 * array is sized from values(), so a type that a table does not list keeps 0 and reaches that
 * switch's default branch. All three tables are filled in the static initializer when the class is
 * first used, and the local enum constants are shared across them.
 */
package cz.o2.o2tv.fragments2;

import cz.o2.o2tv.core.models.unity.CarouselType;

public final class CarouselTypeSwitchMaps {
    public static final int[] $EnumSwitchMapping$0 = new int[CarouselType.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        CarouselType programs = CarouselType.PROGRAMS;
        $EnumSwitchMapping$0[programs.ordinal()] = 1;
        CarouselType movies = CarouselType.MOVIES;
        $EnumSwitchMapping$0[movies.ordinal()] = 2;
        CarouselType list = CarouselType.LIST;
        $EnumSwitchMapping$0[list.ordinal()] = 3;
        CarouselType categoryTv = CarouselType.CATEGORY_TV;
        $EnumSwitchMapping$0[categoryTv.ordinal()] = 4;
        // Same types as table 0, numbered differently, so case numbers never carry over between
        // tables; PROGRAMS is 1 in table 0, 3 in table 1 and 4 in table 2.
        $EnumSwitchMapping$1 = new int[CarouselType.values().length];
        $EnumSwitchMapping$1[list.ordinal()] = 1;
        $EnumSwitchMapping$1[categoryTv.ordinal()] = 2;
        $EnumSwitchMapping$1[programs.ordinal()] = 3;
        $EnumSwitchMapping$1[movies.ordinal()] = 4;
        // The only table listing CHANNELS, PROGRAMS_SERIES, HISTORY, MY_MOVIES, PURCHASED,
        // RECORDINGS and USER_SERIES; the other two switches send these types to their default
        // branches.
        $EnumSwitchMapping$2 = new int[CarouselType.values().length];
        $EnumSwitchMapping$2[CarouselType.CHANNELS.ordinal()] = 1;
        $EnumSwitchMapping$2[list.ordinal()] = 2;
        $EnumSwitchMapping$2[categoryTv.ordinal()] = 3;
        $EnumSwitchMapping$2[programs.ordinal()] = 4;
        $EnumSwitchMapping$2[CarouselType.PROGRAMS_SERIES.ordinal()] = 5;
        $EnumSwitchMapping$2[movies.ordinal()] = 6;
        $EnumSwitchMapping$2[CarouselType.HISTORY.ordinal()] = 7;
        $EnumSwitchMapping$2[CarouselType.MY_MOVIES.ordinal()] = 8;
        $EnumSwitchMapping$2[CarouselType.PURCHASED.ordinal()] = 9;
        $EnumSwitchMapping$2[CarouselType.RECORDINGS.ordinal()] = 10;
        $EnumSwitchMapping$2[CarouselType.USER_SERIES.ordinal()] = 11;
    }
}
