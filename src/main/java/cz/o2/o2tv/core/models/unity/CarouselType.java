/*
 * Carousel kinds that Gson maps from JSON strings through their SerializedName values, each
 * carrying a distinct int code from 1 to 14 in declaration order.
 */
package cz.o2.o2tv.core.models.unity;

import com.google.gson.annotations.SerializedName;

public enum CarouselType {
    @SerializedName("promo")
    PROMO(1),

    @SerializedName("channels")
    CHANNELS(2),

    @SerializedName("list")
    LIST(3),

    @SerializedName("recordings")
    RECORDINGS(4),

    @SerializedName("movies")
    MOVIES(5),

    @SerializedName("programs")
    PROGRAMS(6),

    /**
     * JSON names mix styles, such as last_search with underscores beside myMovies in camel case,
     * so each must match the server exactly.
     */
    @SerializedName("last_search")
    LAST_SEARCH(7),

    @SerializedName("history")
    HISTORY(8),

    @SerializedName("simple_list")
    SIMPLE_LIST(9),

    @SerializedName("myMovies")
    MY_MOVIES(10),

    @SerializedName("userSeries")
    USER_SERIES(11),

    @SerializedName("purchased")
    PURCHASED(12),

    @SerializedName("categories_tv")
    CATEGORY_TV(13),

    @SerializedName("programs_series")
    PROGRAMS_SERIES(14);

    /**
     * Set explicitly rather than taken from ordinal: PROMO has ordinal 0 but intValue 1, so
     * reordering constants keeps their codes.
     */
    private final int intValue;

    CarouselType(int intValue) {
        this.intValue = intValue;
    }

    public final int getIntValue() {
        return intValue;
    }
}
