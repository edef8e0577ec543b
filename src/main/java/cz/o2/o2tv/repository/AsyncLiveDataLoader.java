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
     * Source added to the mediator by the latest load; only touched on the main thread.
     */
    private MutableLiveData currentSource;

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
                // A fresh source for each call; the previous call's source is removed from the
                // mediator first.
                final MutableLiveData liveData = new MutableLiveData();
                if (AsyncLiveDataLoader.this.currentSource != null) {
                    AsyncLiveDataLoader.this.getMediator().removeSource(AsyncLiveDataLoader.this.currentSource);
                }
                AsyncLiveDataLoader.this.currentSource = liveData;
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
