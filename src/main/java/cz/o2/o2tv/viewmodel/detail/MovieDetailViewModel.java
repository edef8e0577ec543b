/*
 * Backs a movie detail screen with purchase support by delegating to one MoviePurchaseViewModel
 * that initControllerById installs. The movie, related movies, payment methods and purchase status
 * are four LiveData, each taken from that controller on first access and then cached. Buying runs
 * through two single-delivery events: the buy listener and the retry action post the non-marketing
 * payment methods to paymentMethodsSource, and the UI reports the chosen method through the
 * selection callback, which sets selectedPaymentMethodSource. Every path that reaches the
 * controller throws UninitializedPropertyAccessException until initControllerById has been called.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.recording.MoviePurchaseViewModel;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.mediator.PaymentMethod;
import cz.o2.o2tv.core.models.unity.Movie;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.viewmodel.BaseViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class MovieDetailViewModel extends BaseViewModel {
    /**
     * Each of the four lazies calls getController only on its first read, so initControllerById
     * must run before the first getter call. If the controller is missing, that read throws and
     * the lazy stays uninitialized, so the next read tries again.
     */
    private final Lazy movieData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<Movie>>>() {
        @Override
        public LiveData<Resource<Movie>> invoke() {
            return getController(MovieDetailViewModel.this).getMovie();
        }
    });
    private final Lazy relatedMoviesData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<Movie>>>>() {
        @Override
        public LiveData<Resource<List<Movie>>> invoke() {
            return getController(MovieDetailViewModel.this).getMovieList();
        }
    });
    private final Lazy paymentMethodsData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<PaymentMethod>>>>() {
        @Override
        public LiveData<Resource<List<PaymentMethod>>> invoke() {
            return getController(MovieDetailViewModel.this).getPaymentMethods();
        }
    });
    private final Lazy purchaseStatusData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<Pair<Boolean, Long>>>>() {
        @Override
        public LiveData<Resource<Pair<Boolean, Long>>> invoke() {
            return getController(MovieDetailViewModel.this).getExpirationLiveData();
        }
    });
    /**
     * Unlike the lazy holders, both events exist from construction, so observers can attach before
     * any controller is set.
     */
    private final SingleLiveEvent<List<PaymentMethod>> paymentMethodsSource = new SingleLiveEvent<>();
    private final SingleLiveEvent<PaymentMethod> selectedPaymentMethodSource = new SingleLiveEvent<>();
    private MoviePurchaseViewModel mController;
    private final Function0<Unit> retryAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            // postValue lets this action run off the main thread, and observers receive the list
            // later on the main thread. The list is read from the controller each time the action
            // runs.
            getPaymentMethodsSource().postValue(getController(MovieDetailViewModel.this).getNonMarketingPaymentMethods());
            return Unit.INSTANCE;
        }
    };
    private final Function1<PaymentMethod, Unit> paymentMethodSelectedAction = new Function1<PaymentMethod, Unit>() {
        @Override
        public Unit invoke(PaymentMethod paymentMethod) {
            // setValue delivers at once and, as LiveData requires, must be called on the main
            // thread.
            getSelectedPaymentMethodSource().setValue(paymentMethod);
            return Unit.INSTANCE;
        }
    };
    /**
     * Buying starts with the choice of a payment method, offered as on a retry.
     */
    private final View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryAction.invoke();
        }
    };

    public MovieDetailViewModel(Application application) {
        super(application);
    }

    public static final MoviePurchaseViewModel getController(MovieDetailViewModel viewModel) {
        MoviePurchaseViewModel moviePurchaseViewModel = viewModel.mController;
        if (moviePurchaseViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
        return moviePurchaseViewModel;
    }

    /**
     * Login clears the controller with clearAll rather than refreshing it, and throws if no
     * controller is set yet.
     */
    @Override
    protected void onLoggedIn() {
        MoviePurchaseViewModel moviePurchaseViewModel = MovieDetailViewModel.this.mController;
        if (moviePurchaseViewModel != null) {
            moviePurchaseViewModel.clearAll();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
    }

    public final LiveData<Resource<Movie>> getMovieData() {
        Lazy delegate = movieData$delegate;
        return (LiveData) delegate.getValue();
    }

    public final LiveData<Resource<List<Movie>>> getRelatedMoviesData() {
        Lazy delegate = relatedMoviesData$delegate;
        return (LiveData) delegate.getValue();
    }

    public final LiveData<Resource<List<PaymentMethod>>> getPaymentMethodsData() {
        Lazy delegate = paymentMethodsData$delegate;
        KProperty property = $$delegatedProperties[2];
        return (LiveData) delegate.getValue();
    }

    public final LiveData<Resource<Pair<Boolean, Long>>> getPurchaseStatusData() {
        Lazy delegate = purchaseStatusData$delegate;
        KProperty property = $$delegatedProperties[3];
        return (LiveData) delegate.getValue();
    }

    public final SingleLiveEvent<List<PaymentMethod>> getPaymentMethodsSource() {
        return paymentMethodsSource;
    }

    public final SingleLiveEvent<PaymentMethod> getSelectedPaymentMethodSource() {
        return selectedPaymentMethodSource;
    }

    public final void initControllerById(int id) {
        Memoizer memoizer = AppDatabase.Companion;
        Application application = MovieDetailViewModel.this.getApplication();
        AppDatabase appDatabase = (AppDatabase) memoizer.get(application);
        // A controller installed later is used by retry, buy, reload and login, which look it up
        // on each call, but not by the four LiveData already cached.
        this.mController = new MoviePurchaseViewModel(appDatabase, id);
    }

    /**
     * Calls resetAfterPurchase on the current controller, so it must follow initControllerById.
     */
    public final void reload() {
        MoviePurchaseViewModel moviePurchaseViewModel = MovieDetailViewModel.this.mController;
        if (moviePurchaseViewModel != null) {
            moviePurchaseViewModel.resetAfterPurchase();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mController");
            throw null;
        }
    }

    /**
     * The UI passes the chosen method here, and the value goes straight into
     * selectedPaymentMethodSource, null included.
     */
    public final Function1<PaymentMethod, Unit> getOnPaymentMethodSelected() {
        return paymentMethodSelectedAction;
    }

    /**
     * This is the same action the buy listener runs, so a retry posts the controller's current
     * non-marketing methods again.
     */
    public final Function0<Unit> getOnRetry() {
        return retryAction;
    }

    public final View.OnClickListener getBuyClickListener() {
        return buyClickListener;
    }

    // Property references of the lazily initialized data holders
    static final KProperty[] $$delegatedProperties = new KProperty[]{
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MovieDetailViewModel.class), "movieData", "getMovieData()Landroidx/lifecycle/LiveData;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MovieDetailViewModel.class), "relatedMoviesData", "getRelatedMoviesData()Landroidx/lifecycle/LiveData;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MovieDetailViewModel.class), "paymentMethodsData", "getPaymentMethodsData()Landroidx/lifecycle/LiveData;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MovieDetailViewModel.class), "purchaseStatusData", "getPurchaseStatusData()Landroidx/lifecycle/LiveData;"))};
}
