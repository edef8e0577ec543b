package cz.o2.o2tv.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;

/**
 * A helper class which supplies a wrapped instance of {@link MediatorLiveData}.
 *
 * Objects which extend this class are supposed to behave like closed input streams with only a single
 * resulting value. On the other hand the caller can call [load] as many times as he needs. The idea is
 * that a listener can be safely attached the instance of the class which implements it.
 */
public abstract class LiveDataLoader<DATA> {

    /**
     * One mediator per loader; every load writes into it and every caller observes it.
     */
    private final MediatorLiveData<Resource<DATA>> liveData = new MediatorLiveData<>();

    public final LiveData<Resource<DATA>> getLiveData() {
        MediatorLiveData<Resource<DATA>> mediatorLiveData = this.liveData;

        // Only the first access, while no value exists, starts a load; later calls just return the
        // mediator.
        if (mediatorLiveData.getValue() == null) {
            refresh();
        }

        return mediatorLiveData;
    }

    protected final MediatorLiveData<Resource<DATA>> getMediator() {
        return this.liveData;
    }

    /**
     * Always loads again, even when a value is already present.
     */
    public final void refresh() {
        load(this.liveData);
    }

    /** Drops the loaded value: observers get the empty state. */
    public final void clear() {
        this.liveData.postValue(Resource.Companion.<DATA>empty());
    }

    /**
     * Must be called from the UI thread and it returns immediately.
     * If needed it executes some work asynchronously.
     * Derived classes implement loading.
     *
     * @param mediator The [MediatorLiveData] whose value will be set as a final result of the loading.
     */
    protected abstract void load(MutableLiveData<Resource<DATA>> mediator);
}
