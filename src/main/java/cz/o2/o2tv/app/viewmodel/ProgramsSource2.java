/*
 * Contract for any source that exposes programs as LiveData of a Resource-wrapped list.
 */
package cz.o2.o2tv.app.viewmodel;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.unity.Program;

import java.util.List;

public interface ProgramsSource2 {
    LiveData<Resource<List<Program>>> getPrograms();
}
