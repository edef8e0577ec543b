/*
 * Answers whether one movie, picked by entity id, is among the user's purchased movies, and can
 * poll for that answer. The purchased-movies source's LiveData is mapped to a Resource of Boolean.
 * startPurchaseStatusCheck reloads the source and posts itself on a handler every 10 seconds, and
 * clearCallbacks ends that loop by removing everything posted on the handler.
 */
package cz.o2.o2tv.recording;

import android.os.Handler;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import cz.o2.o2tv.carousel2.PurchasedMoviesSource;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Movie;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Checks the user's portfolio for a specific [Movie].
 */
public final class PurchasedMovieViewModel {
	/**
	 * 10 seconds in milliseconds, set in the static initializer; the delay between two polls.
	 */
	private static final long RECHECK_DELAY_MILLIS;
	private final int entityId;
	private final Handler handler;
	private final LiveData<Resource<Boolean>> purchaseStatus;
	private final PurchasedMoviesSource purchaseRepository;

	public final LiveData<Resource<Boolean>> getPurchaseStatus() {
		return this.purchaseStatus;
	}

	public final void clearCallbacks() {
		// Passing null removes every pending callback and message on this handler, so any number
		// of polling chains stop at once.
		this.handler.removeCallbacksAndMessages((Object) null);
	}

	/**
	 * Reload the purchased movies now and schedule the same check again in 10s, which repeats
	 * until [clearCallbacks] gets called.
	 */
	public final void startPurchaseStatusCheck() {
		// Each call forces a reload and posts one more delayed call, so calling this twice without
		// clearing runs two interleaved chains.
		this.purchaseRepository.refresh(true);
		
		Handler checkHandler = this.handler;
		// Wraps a reference to this method as a Kotlin Function0 so InvokeRunnable can run it; the
		// name, owner and signature only describe the reference, while invoke does the work.
		final class StatusCheckAction extends FunctionReference implements Function0 {
			StatusCheckAction(PurchasedMovieViewModel viewModel) {
				super(0, viewModel);
			}

			public Object invoke() {
				this.invokeStatusCheck();
				return Unit.INSTANCE;
			}

			public final String getName() {
				return "startPurchaseStatusCheck";
			}

			public final KDeclarationContainer getOwner() {
				return Reflection.getOrCreateKotlinClass(PurchasedMovieViewModel.class);
			}

			public final String getSignature() {
				return "startPurchaseStatusCheck()V";
			}

			public final void invokeStatusCheck() {
				((PurchasedMovieViewModel) this.receiver).startPurchaseStatusCheck();
			}
		}

		StatusCheckAction statusCheck = new StatusCheckAction(this);
		checkHandler.postDelayed(new InvokeRunnable(statusCheck), RECHECK_DELAY_MILLIS);
	}

	static {
		RECHECK_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10L);
	}

	public PurchasedMovieViewModel(AppDatabase database, int entityId) {
		LiveData purchaseStatusData;
		
		this.entityId = entityId;
		this.purchaseRepository = new PurchasedMoviesSource(database);
		
		purchaseStatusData = Transformations.map(this.purchaseRepository.getLiveData(), new Function() {
			// true when the movie is among the purchased movies
			public final Resource<Boolean> apply(Resource it) {
				// Ends up true exactly when a movie with the entity id is found; a null resource,
				// a null list or no match gives false.
				boolean forceRefresh = true;
				
				List movies = it != null ? (List) it.getData() : null;
				Movie foundMovie = null;

				if (movies != null) {
					Movie match = null;
					Iterator iterator = movies.iterator();

					while (iterator.hasNext()) {
						Object element = iterator.next();
						Movie movie = (Movie) element;
						if (movie.getEntityId() == PurchasedMovieViewModel.this.entityId) {
							match = (Movie) element;
							break;
						}
					}
					
					foundMovie = match;
				}

				Movie purchasedMovie = foundMovie;
				Resource.Companion companion = Resource.Companion;
				
				if (purchasedMovie == null) {
					forceRefresh = false;
				}

				return Resource.Companion.withDataDefault(companion, it, 0, (Object) forceRefresh, null, 10, (Object) null);
			}

			@Override
			public Object apply(Object o) {
				return apply((Resource) o);
			}
		});
		
		this.purchaseStatus = purchaseStatusData;
		// The handler binds to the looper of the constructing thread, so the polls run on that
		// thread.
		this.handler = new Handler();
	}
}
