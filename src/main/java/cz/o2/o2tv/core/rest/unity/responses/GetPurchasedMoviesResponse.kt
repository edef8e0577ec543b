/*
 * Holds purchased movies, each with its entity id, purchase date, expiration time and movie; the
 * list itself may be null.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Movie

@Keep
internal class GetPurchasedMoviesResponse {
    var result: List<PurchasedMovieItem>? = null

    @Keep
    data class PurchasedMovieItem(
        val entityId: Long,
        val purchasedDate: Long,
        val expirationTime: Long,
        val movie: Movie
    )
}
