/*
 * Gathers the detail, related movies, payment methods and purchase state of one movie id, each
 * from its own source whose LiveData is read once in the constructor and exposed through getters.
 * Purchase state is not the raw purchased list: ExpirationMapper maps it into a (purchased,
 * expiration time) pair whenever the purchased-movies source emits. The clear and reset methods
 * decide which sources reload.
 */
package cz.o2.o2tv.recording;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import cz.o2.o2tv.carousel2.MovieDetailSource;
import cz.o2.o2tv.carousel2.PaymentSelectionSource;
import cz.o2.o2tv.carousel2.PurchasedMoviesSource;
import cz.o2.o2tv.carousel2.RelatedMoviesLiveData;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.mediator.PaymentMethod;
import cz.o2.o2tv.core.models.unity.Movie;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MoviePurchaseViewModel {
	private final MovieDetailSource movieRepository;
	private final LiveData<Resource<Movie>> movieLiveData;
	private final RelatedMoviesLiveData movieListRepository;
	private final LiveData<Resource<List<Movie>>> movieListLiveData;
	private final PaymentSelectionSource paymentMethodRepository;
	private final LiveData<Resource<List<PaymentMethod>>> paymentMethodsLiveData;
	private final PurchasedMoviesSource purchaseRepository;
	private final LiveData<Resource<Pair<Boolean, Long>>> expirationLiveData;

	public final LiveData<Resource<Movie>> getMovie() {
		return this.movieLiveData;
	}

	public final LiveData<Resource<List<PaymentMethod>>> getPaymentMethods() {
		return this.paymentMethodsLiveData;
	}

	/**
	 * The loaded payment methods without the marketing code ones, or null if none are loaded.
	 */
	public final List<PaymentMethod> getNonMarketingPaymentMethods() {
		// Reads only the current value and does not observe it; before the payment source has
		// delivered a resource, or when that resource holds no data, the result is null.
		Resource<List<PaymentMethod>> resource = this.paymentMethodsLiveData.getValue();
		List<PaymentMethod> methods = resource != null ? (List<PaymentMethod>) resource.getData() : null;
		if (methods == null) {
			return null;
		} else {
			List<PaymentMethod> result = new ArrayList<>();
			Iterator<PaymentMethod> iterator = methods.iterator();

			// The inner loop skips marketing code methods and returns the collected list once the
			// iterator runs out, so the order is kept and input holding only marketing methods
			// gives an empty list, not null.
			while (true) {
				PaymentMethod method;
				do {
					if (!iterator.hasNext()) {
						return result;
					}

					method = iterator.next();
				} while (method.getMethodType() == PaymentMethod.MethodType.MARKETING_CODE);

				result.add(method);
			}
		}
	}

	public final LiveData<Resource<Pair<Boolean, Long>>> getExpirationLiveData() {
		return this.expirationLiveData;
	}

	public final LiveData<Resource<List<Movie>>> getMovieList() {
		return this.movieListLiveData;
	}

	public final void clearAll() {
		// Reloads every one of the four sources this model holds.
		this.movieRepository.refresh();
		this.movieListRepository.refresh();
		this.paymentMethodRepository.refresh();
		this.purchaseRepository.refresh();
	}

	public final void resetAfterPurchase() {
		// The portfolio change is announced first and the purchase source reloads after it; the
		// expiration pair is derived from that source, so it follows the reload.
		UserSessionStore.INSTANCE.notifyPortfolioChanged();
		this.purchaseRepository.refresh();
	}

	public final void resetMovieList() {
		this.movieListRepository.refresh();
		this.purchaseRepository.refresh();
	}

	public MoviePurchaseViewModel(AppDatabase database, int movieId) {
		LiveData expirationData;
		
		this.movieRepository = new MovieDetailSource(database, movieId);
		this.movieListRepository = new RelatedMoviesLiveData(database, movieId);
		this.paymentMethodRepository = new PaymentSelectionSource(movieId);
		this.purchaseRepository = new PurchasedMoviesSource(database);
		this.movieLiveData = this.movieRepository.getLiveData();
		this.movieListLiveData = (LiveData<Resource<List<Movie>>>) (LiveData) this.movieListRepository.getLiveData();
		this.paymentMethodsLiveData = (LiveData<Resource<List<PaymentMethod>>>) (LiveData) this.paymentMethodRepository.getLiveData();

		// Transformations.map runs the mapper on each emission of the purchased list, and only
		// while the resulting LiveData has active observers.
		expirationData = Transformations.map(this.purchaseRepository.getLiveData(), new ExpirationMapper(movieId));

		this.expirationLiveData = expirationData;
	}
}
