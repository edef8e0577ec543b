package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import k.b;
import k.k_2;

public final class RemoveRecordingRequest extends NanguApiRequest<Void> {
    private final int recordingId;

    public RemoveRecordingRequest(int recordingId) {
        this.recordingId = recordingId;
    }

    @Override
    public b<Void> buildRequest() {
        return ApiClient.Companion.getNanguApi().removePvrProgram(recordingId);
    }

    @Override
    public void onResponse(k_2<Void> response) {
        // The flag is set before super, so it stays set even when super throws for an error
        // status.
        GetRecordingsRequest.Companion.getRefreshFlag().set(true);
        super.onResponse(response);
    }
}
