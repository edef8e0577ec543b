package cz.o2.o2tv.core.rest.programtips;

import cz.o2.o2tv.core.rest.programtips.responses.GetProgramTipsResponse;

import k.b;
import k.p.f_2;

public interface ProgramTipsApi {

    /**
     * Takes no parameters, so every call requests the same tile.json resource.
     */
    @f_2("mobile/tv/tile.json")
    b<GetProgramTipsResponse> getProgramTips();
}
