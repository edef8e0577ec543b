/*
 * OAuth token answer, where SerializedName maps the snake_case access_token and refresh_token keys
 * to camelCase properties.
 */
package cz.o2.o2tv.core.rest.oauth.responses

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName


@Keep
data class AccessTokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null
)
