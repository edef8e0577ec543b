/*
 * Lists audience ratings, read and written by Gson under their own constant names, each with a
 * minimum age; INDECENT and OVER_18 both give 18.
 */
package cz.o2.o2tv.core.models;

import com.google.gson.annotations.SerializedName;

public enum Audience {
    @SerializedName("NOT_RATED")
    NOT_RATED(0),
    @SerializedName("OVER_12")
    OVER_12(12),
    @SerializedName("OVER_15")
    OVER_15(15),
    @SerializedName("OVER_18")
    OVER_18(18),
    @SerializedName("INDECENT")
    INDECENT(18);
    
    private final int age;

    private Audience(int age) {
        this.age = age;
    }

    public final int getAge() {
        return this.age;
    }
}
