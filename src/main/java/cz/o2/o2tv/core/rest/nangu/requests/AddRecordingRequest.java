/*
 * Asks the Nangu API to add a recording for the given program id, and on any response marks the
 * shared refresh flag kept by GetRecordingsRequest's companion.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.PvrProgramIdResponse;

import retrofit2.Call;
import retrofit2.Response;

public final class AddRecordingRequest extends NanguApiRequest<PvrProgramIdResponse> {

    private final long programId;

    public AddRecordingRequest(long programId) {
        this.programId = programId;
    }

    @Override
    public Call<PvrProgramIdResponse> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().addPvrProgram(this.programId);
    }

    @Override
    public void onResponse(Response<PvrProgramIdResponse> response) {
        // The flag is set before super.onResponse and whatever the status code, so it stays set
        // even if the base handling throws.
        GetRecordingsRequest.Companion.getRefreshFlag().set(true);
        super.onResponse(response);
    }
}
