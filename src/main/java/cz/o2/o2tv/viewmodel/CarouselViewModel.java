package cz.o2.o2tv.viewmodel;

import retrofit2.Response;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.rest.ApiClient;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

/**
 * This is used to get a specific Carousel by its slug. It doesn't use a controller or the
 * database to obtain the specified Carousel.
 */
public final class CarouselViewModel extends AndroidViewModel {
    private final SingleLiveEvent<Carousel> carouselEvent;

    public CarouselViewModel(final Application application) {
        super(application);
        carouselEvent = new SingleLiveEvent<>();
    }

    public LiveData<Carousel> getCarousel() {
        return carouselEvent;
    }

    public void loadCarousel(final String slug) {
        // The request runs off the main thread, so results are posted rather than set.
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CarouselViewModel>, Unit>() {
            @Override
            public Unit invoke(final AnkoAsyncContext<CarouselViewModel> receiver) {
                try {
                    final Response<Carousel> response = ApiClient.INSTANCE.getUnityApi().getListBySlug(slug)
                        .execute();
                    if (response.isSuccessful()) {
                        carouselEvent.postValue(response.body());
                    } else {
                        // Observers get null here, so they must handle a null carousel.
                        carouselEvent.postValue(null);
                    }
                } catch (final IOException e) {
                    // A failed request is reported to observers as a null carousel
                    carouselEvent.postValue(null);
                }
                return Unit.INSTANCE;
            }
        });
    }
}
