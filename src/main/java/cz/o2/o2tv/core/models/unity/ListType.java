/*
 * Kinds of unity lists, which Gson reads by the JSON names: promo, and channel, category or
 * programme tiles.
 */
package cz.o2.o2tv.core.models.unity;

import com.google.gson.annotations.SerializedName;

public enum ListType {
    @SerializedName("promo")
    PROMO,

    @SerializedName("channelTile")
    CHANNEL_TILE,

    @SerializedName("categoryTile")
    CATEGORY_TILE,

    @SerializedName("programTile")
    PROGRAM_TILE
}
