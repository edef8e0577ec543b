package cz.o2.o2tv.core.rest.migration.requests

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Data for request to register device for silent login
 */
@Keep
data class SilentLoginRegisterData(
    @SerializedName("silentLoginData")
    val silentLoginData: String,
    @SerializedName("accessToken")
    val accessToken: String
)
