/*
 * Background job service with a single action that deletes every locally stored purchased movie.
 * The companion builds and enqueues the intent. onHandleWork accepts only intents whose action is
 * in the actions list, then runs the delete through the base class's action runner.
 * broadcastSuccess tells the user session store that the portfolio changed before the base success
 * broadcast goes out.
 */
package cz.o2.o2tv.core.services;

import android.content.Context;
import android.content.Intent;

import cz.o2.o2tv.core.models.UserSessionStore;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class PurchasedMoviesService extends BaseIntentService {
	/**
	 * Job id the companion reports for enqueueing; it must not be shared with another service
	 * class.
	 */
	private static int requestCode = 1068;
	public static final PurchasedMoviesServiceCompanion companion = new PurchasedMoviesServiceCompanion(null);
	/**
	 * Whitelist checked by isSupportedAction; it holds only the remove-all action.
	 */
	private static final List<String> actions;
	private static final Class<PurchasedMoviesService> serviceClass = PurchasedMoviesService.class;

	private final void removeAllLocalMovies() {
		final class RemoveAllLocalMoviesAction extends Lambda<Unit> implements Function0<Unit> {
			RemoveAllLocalMoviesAction() {
				super(0);
			}

			@Override
			public Unit invoke() {
				execute();
				return Unit.INSTANCE;
			}

			public final void execute() {
				// Removes every purchased-movie row through the DAO; the onHandleWork work runs
				// off the main thread, so the blocking call is acceptable here.
				getDatabase().purchasedMovieDao().deleteAll();
			}
		}

		// mask 2: the flag argument takes its default value
		BaseIntentService.runActionWithDefaults(this, "cz.o2.o2tv.core.services.PurchasedMoviesService.REMOVE_ALL_LOCAL_MOVIES",
				false,
				new RemoveAllLocalMoviesAction(), 2, null);
	}

	@Override
	protected void broadcastSuccess(String action) {
		// The store is notified first, so it is updated before receivers of the base broadcast
		// react.
		UserSessionStore.INSTANCE.notifyPortfolioChanged();
		super.broadcastSuccess(action);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		// Intents with an unknown or missing action stop here without any work.
		if (!super.isSupportedAction(companion.getActions(), intent)) {
			return;
		}
		String action = intent.getAction();
		// The action runs only when both the hash comparison and the exact string match hold;
		// anything else falls through and nothing happens.
		if (action != null && action.hashCode() == 962961191 && action.equals("cz.o2.o2tv.core.services.PurchasedMoviesService.REMOVE_ALL_LOCAL_MOVIES")) {
			removeAllLocalMovies();
		}
	}

	public static final class PurchasedMoviesServiceCompanion extends ServiceDescriptor {

		@Override
		protected int getJobId() {
			return PurchasedMoviesService.requestCode;
		}

		@Override
		protected Class<PurchasedMoviesService> getServiceClass() {
			return PurchasedMoviesService.serviceClass;
		}

		@Override
		protected List<String> getActions() {
			return PurchasedMoviesService.actions;
		}

		/**
		 * Unlike the other services, which build the intent directly, this one takes it from the
		 * descriptor's createIntent.
		 */
		public final void enqueueRemoveAllLocalMovies(Context context) {
			Intent intent = super.createIntent(context);
			intent.setAction("cz.o2.o2tv.core.services.PurchasedMoviesService.REMOVE_ALL_LOCAL_MOVIES");
			super.enqueue(context, intent);
		}

		private PurchasedMoviesServiceCompanion() {
		}

		public PurchasedMoviesServiceCompanion(DefaultConstructorMarker marker) {
			this();
		}
	}

	static {
		actions = CollectionsKt.listOf("cz.o2.o2tv.core.services.PurchasedMoviesService.REMOVE_ALL_LOCAL_MOVIES");
	}
}
