/*
 * Carries one page of recordings together with three recording-time counters. The constructor
 * passes page and pageSize to PagedResponse and stores the counters and the list as given. The
 * getters only return these fields, so the list the caller receives is the object that was passed
 * in.
 */
package cz.o2.o2tv.core.rest.nangu.responses;

import androidx.annotation.Keep;

import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.rest.common.responses.PagedResponse;

import java.util.List;

@Keep
public final class GetRecordingsResponse extends PagedResponse<PvrProgram> {

    /**
     * The three counters are plain ints copied from the constructor; this class does not convert
     * or check them.
     */
    private final int recordingTimeUsed;

    private final int recordingTimeRemaining;

    private final int permanentRecordingTimeUsed;

    private final List<PvrProgram> entities;

    public GetRecordingsResponse(int page, int pageSize, int recordingTimeUsed, int recordingTimeRemaining,
                                 int permanentRecordingTimeUsed, List<PvrProgram> entities) {
        super(page, pageSize);
        this.recordingTimeUsed = recordingTimeUsed;
        this.recordingTimeRemaining = recordingTimeRemaining;
        this.permanentRecordingTimeUsed = permanentRecordingTimeUsed;
        this.entities = entities;
    }

    public final List<PvrProgram> getEntities() {
        return entities;
    }

    public final int getPermanentRecordingTimeUsed() {
        return permanentRecordingTimeUsed;
    }

    public final int getRecordingTimeRemaining() {
        return recordingTimeRemaining;
    }

    public final int getRecordingTimeUsed() {
        return recordingTimeUsed;
    }
}
