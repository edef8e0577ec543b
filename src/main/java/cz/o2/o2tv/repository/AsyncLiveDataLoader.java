package cz.o2.o2tv.repository;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cz.o2.o2tv.config.Resource;

public abstract class AsyncLiveDataLoader<T> extends LiveDataLoader<T> {

    /**
     * Bound to the main looper so that posted loads run on the UI thread, as load requires.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ensures that a given load is executed asynchronously on the main thread.
     *
     * Calls {@link LiveDataLoader#load} implemented by derived classes and forwards every
     * non-empty result to {@link LiveDataLoader#getMediator()}.
     */
    public final void loadOnMainThread() {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                // A fresh source for each call, so every call adds one more source to the
                // mediator.
                final MutableLiveData liveData = new MutableLiveData();
                AsyncLiveDataLoader.this.getMediator().addSource(liveData, new Observer<Resource<T>>() {
                    @Override
                    public final void onChanged(Resource<T> it) {
                        // Null results are forwarded but empty ones are dropped, so an empty load
                        // never replaces the value already held.
                        if (it == null || !it.isEmpty()) {
                            AsyncLiveDataLoader.this.getMediator().postValue(it);
                        }
                    }
                });
                AsyncLiveDataLoader.this.load(liveData);
            }
        });
    }
}
