/*
 * Fetches one program by id. When the program is a multi-program, it copies each sub-channel's
 * channel key onto that sub-channel's program before the shared response handling runs.
 */
package cz.o2.o2tv.core.rest.unity.requests;

import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.models.unity.SubProgram;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;

import retrofit2.Call;
import retrofit2.Response;

public final class GetProgramDetailRequest extends UnityApiRequest<Program> {
    private final long programId;

    public GetProgramDetailRequest(long programId) {
        this.programId = programId;
    }

    @Override
    public Call<Program> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getProgram(this.programId);
    }

    @Override
    public void onResponse(Response<Program> response) throws ApiException {
        Program program = response.body();
        // sub-programs inherit the channel key of their sub-channel
        if (program != null && program.getMulti()) {
            Iterable<SubProgram> subchannels = program.getSubchannels();
            if (subchannels != null) {
                for (SubProgram subProgram : subchannels) {
                    Program subchannelProgram = subProgram.getProgram();
                    if (subchannelProgram != null) {
                        subchannelProgram.setChannelKey(subProgram.getChannelKey());
                    }
                }
            }
        }
        // This call runs after the key copy, so the body passed on already carries the keys. A
        // null body, a program that is not a multi-program, or a sub-channel without a program is
        // passed through as it came.
        super.onResponse(response);
    }
}
