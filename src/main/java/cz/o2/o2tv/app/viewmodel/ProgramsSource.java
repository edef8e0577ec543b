package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Program;

import java.util.List;

/**
 * Interface for view models which provide programs.
 */
public interface ProgramsSource {

    /**
     * Returned as LiveData, so callers observe it rather than read it once.
     */
    LiveData<Resource<List<Program>>> getPrograms();

    LiveData<Resource<List<Program>>> getScheduledPrograms();

    /**
     * Refresh data.
     */
    void refresh();
}
