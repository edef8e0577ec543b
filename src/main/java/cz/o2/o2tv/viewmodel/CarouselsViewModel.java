/*
 * Exposes the carousels of one filter, loaded through a CarouselLoader, and reloads them on login,
 * on session refresh or on a reload click. setFilter must run before getCarousels or any reload,
 * since the loader field is null until then and every path dereferences it. The carousel LiveData
 * is read from the loader once, on the first getCarousels call, and then kept.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.app.viewmodel.CarouselLoader;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Carousel;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * ViewModel that provides a filtered list of carousels.
 */
public final class CarouselsViewModel extends BaseParcelableViewModel {

    /**
     * Lazy, so the loader is read only on first access; a later setFilter replaces the loader, but
     * this keeps returning the first loader's LiveData.
     */
    private final Lazy<LiveData<Resource<List<Carousel>>>> carousels =
            LazyKt.lazy(new Function0<LiveData<Resource<List<Carousel>>>>() {
                @Override
                public LiveData<Resource<List<Carousel>>> invoke() {
                    return carouselController.getCarousels();
                }
            });
    /**
     * Assigned only by setFilter; the reload listener and the login and session callbacks read it
     * at call time, so they use whichever loader was set last.
     */
    private CarouselLoader carouselController;
    private final View.OnClickListener reloadClickListener;

    public CarouselsViewModel(final Application application) {
        super(application);
        reloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                carouselController.refresh();
            }
        };
    }

    @Override
    protected void onLoggedIn() {
        carouselController.refresh();
    }

    @Override
    protected void onSessionRefreshed() {
        carouselController.refresh();
    }

    /**
     * @return Carousels loaded by the carousel controller.
     */
    public LiveData<Resource<List<Carousel>>> getCarousels() {
        return carousels.getValue();
    }

    /**
     * @return Listener that reloads the carousels.
     */
    public View.OnClickListener getReloadClickListener() {
        return reloadClickListener;
    }

    /**
     * Create the carousel controller for the given filter.
     * @param filterName Name of the filter of the carousels.
     */
    public void setFilter(final String filterName) {
        carouselController = new CarouselLoader(AppDatabase.Companion.get(getApplication()), filterName);
    }
}
