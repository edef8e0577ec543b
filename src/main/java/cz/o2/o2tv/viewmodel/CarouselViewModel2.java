/*
 * Exposes the VOD catalogue carousels to the UI through one CarouselLoader, built over the app
 * database in the constructor. The carousel LiveData is fetched from that loader once and kept.
 * Login, a connection change and a retry click all call refresh on the same loader, so observers
 * of getCarouselData see the refreshed results without having to subscribe again.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.view.View;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.CarouselListViewModel;
import cz.o2.o2tv.app.viewmodel.CarouselLoader;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CarouselViewModel2 extends BaseParcelableViewModel {

    private final View.OnClickListener clickListener;
    private final CarouselLoader controller;

    private final LiveData<Resource<List<Carousel>>> carouselData;

    /**
     * Static accessor so the anonymous click listener can reach the private loader; it returns the
     * loader as is, without a null check.
     */
    public static final CarouselLoader getController(CarouselViewModel2 viewModel) {
        return viewModel.controller;
    }

    public final LiveData<Resource<List<Carousel>>> getCarouselData() {
        return this.carouselData;
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    @Override
    protected void onLoggedIn() {
        this.controller.refresh();
    }

    /**
     * Refreshes whether connected is true or false; the flag is not inspected.
     */
    @Override
    protected void onConnectionChanged(boolean connected) {
        this.controller.refresh();
    }

    public CarouselViewModel2(Application application) {
        super(application);

        // The database is looked up from the application through the memoizing companion, so
        // repeated view models obtain it the same way; the result is cast to AppDatabase.
        Memoizer companion = AppDatabase.Companion;
        Application app = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(app, "getApplication()");
        AppDatabase database = (AppDatabase) companion.get(app);
        String listType = CarouselListViewModel.ListType.CATALOGUE_VOD.getStringVal();
        // Mask 4 lets the loader use its default for the third argument
        this.controller = new CarouselLoader(database, listType, 0L);
        // Assigned right after the loader exists and never reassigned, so getCarouselData always
        // returns this same LiveData instance.
        this.carouselData = this.controller.getCarousels();
        this.clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CarouselViewModel2.getController(CarouselViewModel2.this).refresh();
            }
        };
    }

}
