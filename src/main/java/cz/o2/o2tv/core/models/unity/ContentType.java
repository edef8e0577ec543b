/*
 * Content kinds of the unity API, which Gson maps to and from the JSON names below.
 */
package cz.o2.o2tv.core.models.unity;

import com.google.gson.annotations.SerializedName;

public enum ContentType {
    @SerializedName("none")
    NONE,

    @SerializedName("serial")
    SERIAL,

    @SerializedName("film")
    FILM,

    @SerializedName("dokument")
    DOCUMENT
}
