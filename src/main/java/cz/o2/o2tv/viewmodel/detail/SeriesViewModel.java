/*
 * Backs a series detail screen with two controllers that initControllersById creates from one
 * entity id. A RecordingsCombiner yields the series program and its broadcasting channels, and a
 * CarouselLoader yields the season carousels. The three LiveData are fetched from them on first
 * access and then cached. A connection change or a session refresh reloads only the
 * RecordingsCombiner, first its sources and then its PVR programs, and leaves the carousel loader
 * alone. Reading any data or triggering a reload before initControllersById throws
 * UninitializedPropertyAccessException.
 */
package cz.o2.o2tv.viewmodel.detail;

import android.app.Application;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.app.viewmodel.CarouselLoader;
import cz.o2.o2tv.recording.RecordingsCombiner;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.carousel2.CarouselListViewModel.ListType;
import cz.o2.o2tv.core.models.unity.Carousel;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.config.Memoizer;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.viewmodel.BaseParcelableViewModel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class SeriesViewModel extends BaseParcelableViewModel {
	static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SeriesViewModel.class), "serialData", "getSerialData()Landroidx/lifecycle/LiveData;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SeriesViewModel.class), "broadcastedChannelsData", "getBroadcastedChannelsData()Landroidx/lifecycle/LiveData;")), Reflection
			.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SeriesViewModel.class), "seriesSeasonCarousels", "getSeriesSeasonCarousels()Landroidx/lifecycle/LiveData;"))};
	/**
	 * Kept apart from controller, this loader is read only by the season carousels lazy.
	 */
	private CarouselLoader carouselController;
	private RecordingsCombiner controller;
	private final Lazy serialData$delegate;
	private final Lazy broadcastedChannelsData$delegate;
	private final Lazy seriesSeasonCarousels$delegate;

	public SeriesViewModel(Application application) {
		super(application);
		this.serialData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<Program>>>() {
			@Override
			public LiveData<Resource<Program>> invoke() {
				return getController(SeriesViewModel.this).getProgramLiveData();
			}
		});
		this.broadcastedChannelsData$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<Channel>>>>() {
			@Override
			public LiveData<Resource<List<Channel>>> invoke() {
				return getController(SeriesViewModel.this).getChannelsLiveData();
			}
		});
		this.seriesSeasonCarousels$delegate = LazyKt.lazy(new Function0<LiveData<Resource<List<Carousel>>>>() {
			@Override
			public LiveData<Resource<List<Carousel>>> invoke() {
				return getCarouselController(SeriesViewModel.this).getCarousels();
			}
		});
	}

	/**
	 * Returns the season carousel loader, or throws UninitializedPropertyAccessException while
	 * initControllersById has not run.
	 */
	public static final CarouselLoader getCarouselController(SeriesViewModel viewModel) {
		CarouselLoader carouselLoader = viewModel.carouselController;
		if (carouselLoader == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mCarouselController");
			throw null;
		}
		return carouselLoader;
	}

	public static final RecordingsCombiner getController(SeriesViewModel viewModel) {
		RecordingsCombiner recordingsCombiner = viewModel.controller;
		if (recordingsCombiner == null) {
			Intrinsics.throwUninitializedPropertyAccessException("mController");
			throw null;
		}
		return recordingsCombiner;
	}

	/**
	 * Calls reloadSources and then refreshPvrPrograms on the RecordingsCombiner, reading the field
	 * again between the two calls; the carousel loader is not reloaded.
	 */
	private final void reloadAll() {
		RecordingsCombiner recordingsCombiner = this.controller;
		if (recordingsCombiner != null) {
			recordingsCombiner.reloadSources();
			RecordingsCombiner recordingsCombiner2 = this.controller;
			if (recordingsCombiner2 != null) {
				recordingsCombiner2.refreshPvrPrograms();
			} else {
				Intrinsics.throwUninitializedPropertyAccessException("mController");
				throw null;
			}
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("mController");
			throw null;
		}
	}

	/**
	 * Reloads on every change, whether online is true or false.
	 */
	@Override
	protected void onConnectionChanged(boolean online) {
		reloadAll();
	}

	/**
	 * A session refresh triggers the same full reload as a connection change.
	 */
	@Override
	protected void onSessionRefreshed() {
		reloadAll();
	}

	public final LiveData<Resource<Program>> getSerialData() {
		Lazy delegate = this.serialData$delegate;
		return (LiveData) delegate.getValue();
	}

	public final LiveData<Resource<List<Channel>>> getBroadcastedChannelsData() {
		Lazy delegate = this.broadcastedChannelsData$delegate;
		return (LiveData) delegate.getValue();
	}

	public final LiveData<Resource<List<Carousel>>> getSeriesSeasonCarousels() {
		Lazy delegate = this.seriesSeasonCarousels$delegate;
		return (LiveData) delegate.getValue();
	}

	public final void initControllersById(long entityId) {
		Memoizer memoizer = AppDatabase.Companion;
		Application application = SeriesViewModel.this.getApplication();
		AppDatabase appDatabase = (AppDatabase) memoizer.get(application);
		// Both controllers get the same entityId, so the program, its channels and its season
		// carousels all describe one series.
		this.controller = new RecordingsCombiner(appDatabase, entityId);
		Application application2 = SeriesViewModel.this.getApplication();
		AppDatabase appDatabase2 = (AppDatabase) memoizer.get(application2);
		// The loader receives the SERIES_SEASON list type in its string form, together with the
		// database and the entity id.
		String stringVal = ListType.SERIES_SEASON.getStringVal();
		this.carouselController = new CarouselLoader(appDatabase2, stringVal, entityId);
	}
}
