package cz.o2.o2tv.config;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;

/**
 * A lifecycle-aware observable that sends only new updates after subscription, used for events like
 * navigation and Snackbar messages.
 *
 * This avoids a common problem with events: on configuration change (like rotation) an update
 * can be emitted if the observer is active. This LiveData only calls the observable if there's an
 * explicit call to setValue(), postValue() or call().
 *
 * Note that only one observer is going to be notified of changes.
 */
public final class SingleLiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    @MainThread
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        Intrinsics.checkParameterIsNotNull(owner, "owner");
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        // A second observer is still registered, but only the first wrapper to clear the flag gets
        // each value.
        if (this.hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new Observer<T>() {
            @Override
            public final void onChanged(T t) {
                // The atomic swap lets exactly one delivery through per set or post, so
                // re-delivery after a configuration change is skipped.
                if (SingleLiveEvent.this.pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @Override
    @MainThread
    public void setValue(T t) {
        // The flag must be set before dispatch so the wrapper treats this value as new.
        this.pending.set(true);
        super.setValue(t);
    }

    @MainThread
    public final void call() {
        // Fires the event with a null value, for events that carry no data.
        this.setValue(null);
    }

    @Override
    public void postValue(T value) {
        // The flag is set now; delivery happens later on the main thread.
        this.pending.set(true);
        super.postValue(value);
    }
}
