/*
 * Content kinds of the streaming platform: StreamFactory tags movies VOD, channel programmes EPG
 * and recordings NPVR.
 */
package cz.o2.o2tv.core.models.nangu;

import com.google.gson.annotations.SerializedName;

public enum NanguContentType {

    @SerializedName("VOD")
    VOD("VOD"),

    @SerializedName("EPG")
    EPG("EPG"),

    @SerializedName("NPVR")
    NPVR("NPVR");

    private final String stringVaue;

    NanguContentType(String stringVaue) {
        this.stringVaue = stringVaue;
    }

    /**
     * Returns the same text as the JSON name and name().
     */
    @Override
    public String toString() {
        return stringVaue;
    }
}
