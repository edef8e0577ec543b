/*
 * Gson-mapped pair of a channel name and its lock flag.
 */
package cz.o2.o2tv.core.models.unity

import com.google.gson.annotations.SerializedName

data class LockChannel(
    @SerializedName("name")
    val name: String,
    @SerializedName("lock")
    val lock: Boolean
)
