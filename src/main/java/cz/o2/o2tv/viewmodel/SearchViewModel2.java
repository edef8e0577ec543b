/*
 * Drives the search screen: holds the confirmed query, the last searches from a MainViewModel, and
 * a two-item carousel list whose first slot shows catalogue results and whose second slot shows
 * VOD results. The constructor builds both slots in the LOADING state, then registers the
 * controller's catalogue and VOD LiveData as mediator sources; each update marks its slot LOADED,
 * replaces its extras and republishes the same list. Observers read carouselItems, which maps
 * every change through CarouselCopier. A login-state listener refreshes the carousels, and
 * onCleared removes the two sources and that listener.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.app.viewmodel.MainViewModel;
import cz.o2.o2tv.core.models.LastSearchItem;
import cz.o2.o2tv.core.models.UserSessionStore.LoginStateListener;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.CarouselState;
import cz.o2.o2tv.core.models.unity.CarouselType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * ViewModel of the search screen, which provides the last searches, the search carousels and the
 * listeners of the search views.
 */
public final class SearchViewModel2 extends BaseParcelableViewModel {

    private final MainViewModel searchController;
    private final MutableLiveData<String> searchQuery;
    /**
     * Only ever given a success resource over the same carouselList; just the states and extras of
     * its two carousels change.
     */
    private final MediatorLiveData<Resource<List<Carousel>>> carousels;
    private final AdapterView.OnItemClickListener itemClickListener;
    private final TextView.OnEditorActionListener editorActionListener;
    private final View.OnClickListener retryClickListener;
    private final LiveData<Resource<List<LastSearchItem>>> searchResults;
    private final LiveData<List<Carousel>> carouselItems;
    private final LoginStateListener refreshListener;

    /**
     * Initialize all collections and LiveData objects of the SearchViewModel.
     * @param application The application used to create the search controller.
     */
    public SearchViewModel2(final Application application) {
        super(application);
        searchController = new MainViewModel(application);
        carousels = new MediatorLiveData<>();
        refreshListener = new LoginStateListener() {
            @Override
            public void onLoginStateChanged(final boolean isLoggedIn) {
                searchController.refreshCarousels();
            }
        };
        searchResults = searchController.getLastSearches();
        searchQuery = new MutableLiveData<>();
        // Each change of carousels is mapped through CarouselCopier, so observers receive a new
        // list rather than carouselList itself, which the source observers keep mutating.
        carouselItems = Transformations.map(carousels, CarouselCopier.INSTANCE);
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // postValue delivers the query later on the main thread; returning true marks the
                // editor action as handled for every actionId.
                getSearchQuery().postValue(v.getText().toString());
                return true;
            }
        };
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // The query is the toString of the adapter item at the clicked position.
                getSearchQuery().postValue(adapterView.getAdapter().getItem(i).toString());
            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchController.refreshCarousels();
            }
        };


        // Kept as a local captured by both source observers; index 0 is the catalogue slot and
        // index 1 the VOD slot, and the observers depend on that order.
        final LinkedList<Carousel> carouselList = new LinkedList<>();
        // Built as LOADING with whatever catalogue data the controller already holds, or with null
        // when its LiveData has no value yet.
        carouselList.add(new Carousel("0", null, "", null, CarouselType.SIMPLE_LIST, null, null, null, null, null, null, null, null, CarouselState.LOADING, new Carousel.Extras(true, searchController.getCatalogueCarousels().getValue() == null ? null : searchController.getCatalogueCarousels().getValue().getData()), false));
        carouselList.add(new Carousel("1", null, "", null, CarouselType.SIMPLE_LIST, null, null, null, null, null, null, null, null, CarouselState.LOADING, new Carousel.Extras(true, searchController.getVodCarousels().getValue() == null ? null : searchController.getVodCarousels().getValue().getData()), false));
        // setValue publishes the placeholders at once, which requires this constructor to run on
        // the main thread.
        this.carousels.setValue(Resource.Companion.success(carouselList));

        // The raw LiveData cast lets a source of Resource<List<Carousel>> be observed as
        // Resource<? extends List<Carousel>>.
        this.carousels.addSource((LiveData) searchController.getCatalogueCarousels(), new Observer<Resource<? extends List<Carousel>>>() {
            @Override
            public void onChanged(Resource<? extends List<Carousel>> resource) {
                Carousel catalogueCarousel = carouselList.get(0);
                catalogueCarousel.setState(CarouselState.LOADED);
                // A null resource or null data becomes an empty list, so a LOADED slot never
                // carries null data, unlike the placeholder.
                catalogueCarousel.setExtras(new Carousel.Extras(true, resource == null || resource.getData() == null ? new ArrayList<Carousel>() : resource.getData()));
                // postValue republishes the same list object, so each update also carries the
                // other slot's current state.
                carousels.postValue(Resource.Companion.success(carouselList));
            }
        });
        this.carousels.addSource((LiveData) searchController.getVodCarousels(), new Observer<Resource<? extends List<Carousel>>>() {
            @Override
            public void onChanged(Resource<? extends List<Carousel>> resource) {
                Carousel vodCarousel = carouselList.get(1);
                vodCarousel.setState(CarouselState.LOADED);
                vodCarousel.setExtras(new Carousel.Extras(true, resource == null || resource.getData() == null ? new ArrayList<Carousel>() : resource.getData()));
                carousels.postValue(Resource.Companion.success(carouselList));
            }
        });
        // Registered on the global store; the listener refers to this ViewModel's controller, so
        // onCleared must remove it.
        UserSessionStore.INSTANCE.addLoginStateListener(refreshListener);
    }

    public LiveData<List<Carousel>> getCarouselItems() {
        return carouselItems;
    }

    /**
     * @return Last search items.
     */
    public LiveData<Resource<List<LastSearchItem>>> getSearchResults() {
        return searchResults;
    }

    /**
     * @return Listener that posts the entered text as the search query.
     */
    public TextView.OnEditorActionListener getEditorActionListener() {
        return editorActionListener;
    }

    /**
     * @return Listener that refreshes the carousels.
     */
    public View.OnClickListener getRetryClickListener() {
        return retryClickListener;
    }

    /**
     * @return Listener that posts the clicked item as the search query.
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * @return Mutable data holder of the confirmed search query.
     */
    public MutableLiveData<String> getSearchQuery() {
        return searchQuery;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Removes both sources so that no further updates touch carouselList after the ViewModel
        // is cleared.
        carousels.removeSource(searchController.getCatalogueCarousels());
        carousels.removeSource(searchController.getVodCarousels());
        UserSessionStore.INSTANCE.removeLoginStateListener(refreshListener);
    }
}
