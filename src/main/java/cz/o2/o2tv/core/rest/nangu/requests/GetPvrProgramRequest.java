/*
 * Fetches one recorded program by its numeric id from the Nangu API, passing only the id and
 * leaving the other arguments to the defaults helper; NanguApiRequest turns status errors into
 * exceptions.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.nangu.PvrProgram;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.NanguApi;

import retrofit2.Call;
public final class GetPvrProgramRequest extends NanguApiRequest<PvrProgram> {
    private final int programId;

    public GetPvrProgramRequest(int programId) {
        this.programId = programId;
    }

    @Override
    public Call<PvrProgram> buildRequest() {
        // Mask 2: the second parameter takes its default value.
        return NanguApi.DEFAULTS.getPvrProgram(ApiClient.INSTANCE.getNanguApi(), programId, null, 2, null);
    }
}
