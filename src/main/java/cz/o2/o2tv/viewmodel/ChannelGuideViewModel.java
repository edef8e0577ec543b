package cz.o2.o2tv.viewmodel;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.app.viewmodel.ProgramController;
import cz.o2.o2tv.extensions.DateUtilsKt;
import cz.o2.o2tv.core.models.etn.ChannelWithPrograms;
import cz.o2.o2tv.core.models.nangu.ChannelsGroup;
import cz.o2.o2tv.core.models.UserSessionStore;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * ViewModel which connects the controller of EPG and its view.
 */
public final class ChannelGuideViewModel extends BaseViewModel {

    private final ProgramController controller;
    private final LiveData<Resource<List<ChannelWithPrograms>>> channelPrograms;
    private final LiveData<Boolean> loading;
    private final AdapterView.OnItemSelectedListener groupSelectedListener;
    private final MutableLiveData<Integer> selectedGroupIndex;
    private final LiveData<Resource<List<ChannelsGroup>>> channelGroups;
    private final MutableLiveData<Integer> selectedDayIndex;
    private final LiveData<Resource<List<Date>>> dates;
    private final LiveData<ProgramController.ShortcutAction> shortcutAction;
    private final Function4<Integer, Integer, Integer, Integer, Unit> timeSelectedCallback;
    private final View.OnClickListener clickListener;
    private boolean userSelected;

    /**
     * @param application Application context used to create the main controller.
     */
    public ChannelGuideViewModel(final Application application) {
        super(application);
        controller = new ProgramController(application);
        controller.reloadAllAsync();
        channelPrograms = controller.getChannelsWithPrograms();
        selectedDayIndex = controller.getDateIndex();
        selectedGroupIndex = controller.getGroupIndex();
        channelGroups = controller.getChannelGroups();
        dates = controller.getDates();
        loading = controller.getLoading();
        shortcutAction = controller.getShortcutAction();
        groupSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectChannelGroup(position);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // A null index makes the next selectChannelGroup count as a change, whatever position
                // it gets.
                getSelectedGroupIndex().setValue(null);
            }
        };
        timeSelectedCallback = controller.getShortcutUpdater();
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                reloadGuide();
            }
        };
    }

    /**
     * Go to the next dates range.
     */
    public void selectNextDays() {
        final Date date = getCurrentDate();
        selectDay(DateUtilsKt.withIncremented(date, Calendar.DAY_OF_MONTH, 1));
    }

    public void selectCurrentDate(final boolean checkTime) {
        controller.selectCurrentDate(checkTime);
    }

    /**
     * Set whether the current channel group was selected by the user.
     * @param selected Whether the current channel group was selected by the user.
     */
    public void setUserSelected(final boolean selected) {
        userSelected = selected;
    }

    /**
     * Synchronize the current state of the guide with the server.
     */
    public void reloadGuide() {
        controller.startEpgUpdate(getApplication());
    }

    /**
     * Unregister the status receiver of the controller from the given context.
     * @param context Context the receiver was registered with.
     */
    public void unregisterStatusReceiver(final Context context) {
        controller.unregisterStatusReceiver(context);
    }

    @Override
    protected void onConnectionChanged(final boolean isConnected) {
        if (!isConnected) {
            // Falling back to group 0 goes through selectChannelGroup, so if the index was not already
            // 0 it is marked as a user selection and position 0 is persisted.
            selectChannelGroup(0);
        }
        // This runs for both connect and disconnect.
        refreshRecordings();
    }

    /**
     * Check if the given date is the list of currently available dates in the date picker.
     * @param date The date to check.
     * @return True if the date is present in the list, false otherwise.
     */
    public boolean containsDate(final Date date) {
        final Resource<List<Date>> resource = dates.getValue();
        if (resource != null) {
            final List<Date> data = resource.getData();
            // Dates that are not loaded yet, or a null list, give false. Date.equals compares
            // exact milliseconds, so another time on the same day does not match.
            return data != null && data.indexOf(date) >= 0;
        }
        return false;
    }

    public void startUpdates() {
        controller.bindUpdateService(getApplication());
    }

    public void stopUpdates() {
        controller.unbindUpdateService(getApplication());
    }

    public LiveData<Resource<List<ChannelsGroup>>> getChannelGroups() {
        return channelGroups;
    }

    public LiveData<Resource<List<Date>>> getDates() {
        return dates;
    }

    /**
     * @return Channels with their programs in a resource holder.
     */
    public LiveData<Resource<List<ChannelWithPrograms>>> getChannelPrograms() {
        return channelPrograms;
    }

    public LiveData<ProgramController.ShortcutAction> getShortcutAction() {
        return shortcutAction;
    }

    public Function4<Integer, Integer, Integer, Integer, Unit> getTimeSelectedCallback() {
        return timeSelectedCallback;
    }

    /**
     * @return Reload button click listener.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * @return Adapter item selection listener.
     */
    public AdapterView.OnItemSelectedListener getGroupSelectedListener() {
        return groupSelectedListener;
    }

    /**
     * @return Editable data holder that represents the current selected channel group.
     */
    public MutableLiveData<Integer> getSelectedGroupIndex() {
        return selectedGroupIndex;
    }

    /**
     * @return Current date controlled by the controller.
     */
    public Date getCurrentDate() {
        return controller.getSelectedDate();
    }

    /**
     * @return Editable data holder that represents the current selected day.
     */
    public MutableLiveData<Integer> getSelectedDayIndex() {
        return selectedDayIndex;
    }

    /**
     * @return Whether the current channel group was selected by the user.
     */
    public boolean isUserSelected() {
        return userSelected;
    }

    /**
     * @return Whether data is currently loading.
     */
    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public boolean isCurrentDateSelected(final boolean checkTime) {
        return controller.isCurrentDateSelected(checkTime);
    }

    /**
     * Change the current selected day.
     * @param newDate Date newly selected.
     */
    public void selectDay(final Date newDate) {
        final Resource<List<Date>> resource = dates.getValue();
        // This stays null only when no dates are loaded. A date missing from a loaded list gives
        // -1 from indexOf, not null. For example, dates [d0, d1, d2] and newDate d1 give index 1.
        Integer newDayIndex = null;
        if (resource != null) {
            final List<Date> data = resource.getData();
            if (data != null) {
                newDayIndex = data.indexOf(newDate);
            }
        }
        // Objects.equals treats two nulls as equal, so nothing is reset or emitted when the index
        // is unchanged. setValue must be called on the main thread.
        if (!Objects.equals(newDayIndex, selectedDayIndex.getValue())) {
            // Changing the day clears the user-selected flag for the channel group.
            userSelected = false;
            selectedDayIndex.setValue(newDayIndex);
        }
    }

    public void refreshRecordings() {
        controller.refreshRecordings();
    }

    /**
     * Register the status receiver of the controller with the given context.
     * @param context Context to register the receiver with.
     */
    public void registerStatusReceiver(final Context context) {
        controller.registerStatusReceiver(context);
    }

    /**
     * Select the channel group at the given index and remember the position when it changed.
     * @param index Index in the channel groups list.
     */
    public void selectChannelGroup(final int index) {
        final Integer oldIndex = selectedGroupIndex.getValue();
        // Only a different group, or the first selection, is marked as chosen by the user and
        // saved as the last position.
        if (oldIndex == null || index != oldIndex) {
            userSelected = true;
            UserSessionStore.INSTANCE.setLastSelectedUserChannelGroupPosition(index);
        }
        // The value is set even when unchanged, so observers are notified on every call; main
        // thread only.
        selectedGroupIndex.setValue(index);
    }

    /**
     * Return to the previous dates range.
     */
    public void selectPreviousDays() {
        final Date date = getCurrentDate();
        selectDay(DateUtilsKt.withDecremented(date, Calendar.DAY_OF_MONTH, 1));
    }
}
