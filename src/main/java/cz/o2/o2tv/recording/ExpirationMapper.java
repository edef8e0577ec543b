/*
 * Turns a resource holding the purchased movie list into a resource holding a pair: whether the
 * movie with the given id is in the list, and that movie's expiration time. MoviePurchaseViewModel
 * uses it as a LiveData map function.
 */
package cz.o2.o2tv.recording;

import androidx.arch.core.util.Function;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Movie;

import kotlin.Pair;

import java.util.Iterator;
import java.util.List;

/**
 * Maps the purchased movies to whether the given movie is purchased and its expiration time.
 */
final class ExpirationMapper implements Function {
	final int movieId;

	public final Resource apply(Resource it) {
		List movies = it != null ? (List) it.getData() : null;
		Movie purchasedMovie = null;

		if (movies != null) {
			Movie match = null;
			Iterator iterator = movies.iterator();

			while (iterator.hasNext()) {
				Object element = iterator.next();
				Movie movie = (Movie) element;
				// The first match by entity id wins; e.g. with movieId 7 and a list holding id 7
				// expiring at 1000, the pair is (true, 1000).
				if (movie.getEntityId() == this.movieId) {
					match = (Movie) element;
					break;
				}
			}

			purchasedMovie = match;
		}

		Pair<Boolean, Long> expiration;
		boolean purchased = purchasedMovie != null;
		// A null resource, a null list or no match all give (false, 0).
		expiration = new Pair<>(purchased, purchasedMovie != null ? purchasedMovie.getExpirationTime() : 0L);

		Resource.Companion companion = Resource.Companion;
		
		return Resource.Companion.withDataDefault(companion, it, 0, (Object) expiration, null, 10, (Object) null);
	}

	@Override
	public Object apply(Object o) {
		return apply((Resource) o);
	}

	ExpirationMapper(int movieId) {
		this.movieId = movieId;
	}
}
