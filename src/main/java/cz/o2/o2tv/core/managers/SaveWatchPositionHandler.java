/*
 * Function3 that takes an entity id, content type and position and executes a
 * SaveWatchPositionRequest with them, dropping negative values and printing failures.
 */
package cz.o2.o2tv.core.managers;

import cz.o2.o2tv.core.rest.nangu.requests.SaveWatchPositionRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class SaveWatchPositionHandler implements Function3<Integer, String, Double, Unit> {

    public static final SaveWatchPositionHandler instance = new SaveWatchPositionHandler();

    SaveWatchPositionHandler() {
    }

    public final void saveWatchPosition(int entityId, String contentType, double position) {
        // DO NOT save playback position less than 0
        if (entityId < 0 || position < 0) {
            return;
        }
        try {
            // Any exception from the request is caught and printed, so a failed save never reaches
            // the caller.
            new SaveWatchPositionRequest(entityId, contentType, position).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Unit invoke(Integer entityId, String contentType, Double position) {
        // The boxed arguments are unboxed here, so a null Integer or Double throws a
        // NullPointerException.
        saveWatchPosition(entityId, contentType, position);
        return Unit.INSTANCE;
    }
}
