package cz.o2.o2tv.core.models.nangu

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Movie

/**
 * A purchased movie as the platform lists it; positions are in seconds.
 */
@Keep
data class MovieEntity(
    val entityId: Int = 0,
    val title: String = "",
    val coverImage: String? = null,
    val expirationTime: Long = 0,
    val watchPosition: Float? = null,
    val playTime: Float? = null
) {
    fun toMovie() = Movie(entityId = entityId, title = title, coverImage = coverImage, expirationTime = expirationTime,
        playTime = playTime?.toInt() ?: 0, watchPosition = watchPosition?.toInt() ?: 0, purchased = true)
}
