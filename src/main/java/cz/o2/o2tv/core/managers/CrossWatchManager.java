/*
 * Hooks into the player's periodic watch ticks to persist how far a VOD or timeshift stream has
 * been played. Each tick reads the entity id and content type from the stream headers and enqueues
 * a JobIntentService job carrying them with the position; the job hands the three values to
 * SaveWatchPositionHandler, which executes the save request. Ticks are ignored for other stream
 * types and for streams lacking either header.
 */
package cz.o2.o2tv.core.managers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.WorkerThread;
import androidx.core.app.JobIntentService;

import cz.pelvalin.o2.o2tv.player.connectivity.CrossWatchManager2;
import cz.pelvalin.o2.o2tv.player.model.MediaStream;
import cz.pelvalin.o2.o2tv.player.model.StreamType;

import cz.o2.o2tv.extensions.NullSafeBlocks;

import java.util.HashMap;

/**
 * Saves the watch position of VOD and timeshift streams in a background job.
 */
public final class CrossWatchManager extends CrossWatchManager2 {

    /**
     * Used only to enqueue the background save job.
     */
    private final Context context;

    public CrossWatchManager(Context context, long saveIntervalSeconds) {
        super(saveIntervalSeconds);
        this.context = context;
    }

    /**
     * Saves once more than 30 seconds have been played since the last save.
     */
    public CrossWatchManager(Context context) {
        this(context, 30L);
    }

    /**
     * On watch tick position from [secondsFromStart] save position
     */
    @WorkerThread
    @Override
    protected void onWatchTick(MediaStream stream, long secondsFromStart) {
        Log.d("CrossWatchManager","Handled request to save stream position on " + secondsFromStart +" seconds");

        // Live and other stream types return here, so only VOD and TIMESHIFT positions are saved.
        if (stream.getType() != StreamType.VOD && stream.getType() != StreamType.TIMESHIFT) {
            return;
        }
        int entityId;
        String contentType;
        try {
            HashMap<String, String> extras = stream.getHeaders();
            String entityIdValue;
            // Missing headers or a missing value throw, and a non-numeric entity_id makes parseInt
            // throw; the catch prints each case and skips the save.
            if (extras == null || (entityIdValue = extras.get("entity_id")) == null) {
                throw new NullPointerException("Stream does not contains ENTITY_ID in extras");
            }
            entityId = Integer.parseInt(entityIdValue);
            extras = stream.getHeaders();
            if (extras == null || (contentType = extras.get("content_type")) == null) {
                throw new NullPointerException("Stream does not contains EXTRA_CONTENT_TYPE in extras");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The seconds count is widened to a double and sent as the position, so 95 seconds becomes
        // 95.0.
        CrossWatchJobIntentService.enqueuer.enqueue(
                context,
                entityId,
                contentType,
                secondsFromStart
        );
    }

    public static final class CrossWatchJobIntentService extends JobIntentService {

        /**
         * Fixed job id passed to enqueueWork on every save, so all save jobs share it.
         */
        private static final int JOB_ID = 1918;

        private static final String ENTITY_ID_EXTRA = "extra-entity-id";
        private static final String CONTENT_TYPE_EXTRA = "extra-content-type";
        private static final String POSITION_EXTRA = "extra-position";

        public static final Enqueuer enqueuer = new Enqueuer();

        @Override
        protected void onHandleWork(Intent intent) {
            // A missing entity id or position extra falls back to -1, which
            // SaveWatchPositionHandler then rejects as negative.
            NullSafeBlocks.applyIfNotNull3(
                    intent.getIntExtra(ENTITY_ID_EXTRA, -1),
                    intent.getStringExtra(CONTENT_TYPE_EXTRA),
                    intent.getDoubleExtra(POSITION_EXTRA, -1.0),
                    SaveWatchPositionHandler.instance
            );
        }

        public static final class Enqueuer {

            /**
             * Private, so code outside CrossWatchManager must go through the static enqueuer.
             */
            private Enqueuer() {
            }

            public final void enqueue(
                    Context context,
                    int entityId,
                    String contentType,
                    double position
            ) {
                Intent intent = new Intent(context, JobIntentService.class);
                intent.putExtra(ENTITY_ID_EXTRA, entityId);
                intent.putExtra(CONTENT_TYPE_EXTRA, contentType);
                intent.putExtra(POSITION_EXTRA, position);
                JobIntentService.enqueueWork(
                        context,
                        CrossWatchJobIntentService.class,
                        JOB_ID,
                        intent
                );
            }
        }
    }
}
