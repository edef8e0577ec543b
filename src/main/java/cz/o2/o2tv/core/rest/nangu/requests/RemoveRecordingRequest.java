/*
 * Deletes a recording by id and sets the shared refresh flag so that the next recordings request
 * purges; the flag is set before super.onResponse, so a failed delete that throws still sets it.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;

import retrofit2.Call;
import retrofit2.Response;
public final class RemoveRecordingRequest extends NanguApiRequest<Void> {
    private final int recordingId;

    public RemoveRecordingRequest(int recordingId) {
        this.recordingId = recordingId;
    }

    @Override
    public Call<Void> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().removePvrProgram(recordingId);
    }

    @Override
    public void onResponse(Response<Void> response) {
        GetRecordingsRequest.Companion.getRefreshFlag().set(true);
        super.onResponse(response);
    }
}
