/*
 * Holds the program list of one channel for a chosen date, delegating the loading to a
 * ChannelProgramsViewModel created per request. loadPrograms builds and starts that controller and
 * stores the date. The channel and program LiveData getters read from the stored controller on
 * first use. The dataLoaded flag is only set and read by callers.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.app.viewmodel.ChannelProgramsViewModel;
import cz.o2.o2tv.extensions.DateUtilsKt;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;

import java.util.Date;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * ViewModel holding the programs of one channel for a selected date
 */
public final class ProgramsViewModel extends AndroidViewModel {

    private ChannelProgramsViewModel mController;

    /**
     * Both lazies read mController on first access and keep its LiveData for every later call.
     * loadPrograms must therefore run first, because a later loadPrograms replaces mController but
     * not the LiveData already taken here.
     */
    private final Lazy<MutableLiveData<Channel>> channelDataLazy = LazyKt.lazy(new Function0<MutableLiveData<Channel>>() {
        @Override
        public final MutableLiveData<Channel> invoke() {
            return ProgramsViewModel.getController(ProgramsViewModel.this).getChannel();
        }
    });

    private final Lazy<LiveData<List<Program>>> programsDataLazy = LazyKt.lazy(new Function0<LiveData<List<Program>>>() {
        @Override
        public final LiveData<List<Program>> invoke() {
            return ProgramsViewModel.getController(ProgramsViewModel.this).getPrograms();
        }
    });

    private boolean dataLoaded;

    private Date selectedDate;

    /**
     * Default public constructor
     *
     * @param application application reference
     */
    public ProgramsViewModel(Application application) {
        super(application);
    }

    public final MutableLiveData<Channel> getChannelData() {
        Lazy<MutableLiveData<Channel>> lazy = this.channelDataLazy;
        return lazy.getValue();
    }

    public final boolean getDataLoaded() {
        return this.dataLoaded;
    }

    public final Date getSelectedDate() {
        return this.selectedDate;
    }

    public final LiveData<List<Program>> getProgramsData() {
        Lazy<LiveData<List<Program>>> lazy = this.programsDataLazy;
        return lazy.getValue();
    }

    public final void loadPrograms(String channelKey, Date selectedDate) {
        this.selectedDate = selectedDate;
        // The query window runs from selectedDate to the date that withIncremented(selectedDate,
        // 11, 34) returns, both passed as epoch milliseconds.
        ChannelProgramsViewModel channelProgramsViewModel = new ChannelProgramsViewModel(getApplication(), channelKey, selectedDate.getTime(), DateUtilsKt.withIncremented(selectedDate, 11, 34).getTime());
        // The date is stored before the new controller is built, so getSelectedDate reflects the
        // latest request. Loading starts before the controller is stored.
        channelProgramsViewModel.loadPrograms();
        this.mController = channelProgramsViewModel;
    }

    public final void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public static final ChannelProgramsViewModel getController(ProgramsViewModel programsViewModel) {
        return programsViewModel.mController;
    }
}
