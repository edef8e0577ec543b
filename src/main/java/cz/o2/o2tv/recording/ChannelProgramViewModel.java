/*
 * Exposes the channel-with-program list loaded by a GroupedProgramsLiveData, built from the
 * database's channel DAO and a program reminder id, and lets callers reload it.
 */
package cz.o2.o2tv.recording;

import androidx.lifecycle.LiveData;

import cz.o2.o2tv.carousel2.GroupedProgramsLiveData;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.ChannelWithProgram;

import java.util.List;

/**
 * Repository for displaying channels with program.
 */
public final class ChannelProgramViewModel {
	private final GroupedProgramsLiveData channelProgramRepository;
	private final LiveData<Resource<List<ChannelWithProgram>>> channelProgramLiveData;

	/**
	 * The channels with their programs.
	 */
	public final LiveData<Resource<List<ChannelWithProgram>>> getChannelPrograms() {
		return this.channelProgramLiveData;
	}

	/**
	 * Refresh the program repository.
	 */
	public final void clear() {
		this.channelProgramRepository.refresh();
	}

	public ChannelProgramViewModel(AppDatabase appDatabase, long programReminderId) {
		this.channelProgramRepository = new GroupedProgramsLiveData(appDatabase.channelDao(), programReminderId);
		// The source's LiveData is cast through a raw type to the typed list form and kept once,
		// so getChannelPrograms returns this same object on every call.
		this.channelProgramLiveData = (LiveData<Resource<List<ChannelWithProgram>>>) (LiveData) this.channelProgramRepository.getLiveData();
	}
}
