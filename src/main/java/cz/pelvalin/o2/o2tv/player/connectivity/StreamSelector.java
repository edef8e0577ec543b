package cz.pelvalin.o2.o2tv.player.connectivity;

import android.content.Context;

import androidx.annotation.MainThread;

import cz.pelvalin.o2.o2tv.player.model.MediaStream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Default implementation of the stream selector. It does not change streams automatically.
 * <p>
 * If you want to provide custom StreamSelector, extend this class and override its methods.
 */
public class StreamSelector {
    private final Context context;

    /**
     * The context must be non-null; the Intrinsics check fails immediately otherwise.
     */
    public StreamSelector(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    /**
     * Context provided to the selector.
     *
     * @return the current context
     */
    protected final Context getContext() {
        return context;
    }

    /**
     * Call callback with prepared stream specification.
     * <p>
     * Default implementation calls back with null.
     *
     * @param currentStream current stream with all required settings
     * @param callback callback that is called with the prepared stream
     */
    @MainThread
    public void prepareStream(MediaStream currentStream, StreamCallback callback) {
        // Both arguments must be non-null, even though the default implementation ignores
        // currentStream.
        Intrinsics.checkParameterIsNotNull(currentStream, "currentStream");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // A null result means no prepared stream, so callers of this callback must handle null.
        // The callback runs synchronously on the calling thread.
        callback.onStreamPrepared(null);
    }

    /**
     * Select stream that could be used at current offset.
     * <p>
     * Default implementation ignores the offset, callbacks with current stream.
     *
     * @param currentStream current playing stream
     * @param progressInMs offset in the current stream
     * @param callback listener called when new stream are selected
     */
    @MainThread
    public void selectStreamAt(MediaStream currentStream, long progressInMs, SwitchCallback callback) {
        Intrinsics.checkParameterIsNotNull(currentStream, "currentStream");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Hands back the same stream object, so the default selector never triggers a switch. It
        // ignores progressInMs.
        callback.onStreamChosen(currentStream);
    }

    /**
     * Callback called when selected stream is chosen
     *
     */
    public interface SwitchCallback {
        /**
         * Callback called with chosen stream.
         *
         * @param stream chosen stream
         */
        void onStreamChosen(MediaStream stream);
    }

    /**
     * Selection callback.
     *
     */
    public interface StreamCallback {
        /**
         * Called with the prepared stream.
         *
         * @param stream selected stream
         */
        void onStreamPrepared(MediaStream stream);
    }

}
