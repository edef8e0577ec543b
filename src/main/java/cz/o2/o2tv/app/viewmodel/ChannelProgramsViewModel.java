/*
 * Holds a channel's programs in a time range, together with the channel record itself, both read
 * through the app database singleton. The programs LiveData comes straight from the program DAO
 * query in the constructor. The channel LiveData stays empty until loadPrograms posts it from a
 * background thread.
 */
package cz.o2.o2tv.app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.Channel;
import cz.o2.o2tv.core.models.unity.Program;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;

public final class ChannelProgramsViewModel {

    private final String channelKey;
    private final AppDatabase database;

    private final MutableLiveData<Channel> channel;
    private final LiveData<List<Program>> programs;

    public ChannelProgramsViewModel(@NonNull Application application, @NonNull String channelKey, long startTimeMs, long endTimeMs) {
        super();

        this.channelKey = channelKey;
        this.database = AppDatabase.Companion.getInstance(application);

        // The start and end times in milliseconds go to the DAO unchanged, so the range is fixed
        // for the life of this object.
        this.programs = database.programDao().observeProgramsInRange(channelKey, startTimeMs, endTimeMs);
        this.channel = new MutableLiveData<>();
    }

    public final MutableLiveData<Channel> getChannel() {
        return channel;
    }

    public final LiveData<List<Program>> getPrograms() {
        return programs;
    }

    /**
     * Loads the channel with the given key in the background.
     */
    public final void loadPrograms() {
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<ChannelProgramsViewModel>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<ChannelProgramsViewModel> receiver) {
                // postValue is used because this runs off the main thread; it hands the looked-up
                // channel to observers on the main thread.
                ChannelProgramsViewModel.this.getChannel().postValue(database.channelDao().getChannelByKey(channelKey));

                return Unit.INSTANCE;
            }
        });
    }
}
