/*
 * Trailer stream request: passes the VOD_TRAILER service value, the protocol and the bitrate to
 * GetStreamRequest, with the other arguments null and no DRM.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.ServiceType;
import cz.o2.o2tv.core.models.nangu.StreamDrm;

public final class GetMovieTrailerStreamRequest extends GetStreamRequest {

    public GetMovieTrailerStreamRequest(String streamingProtocol, int bitrate) {
        super(ServiceType.VOD_TRAILER.getValue(), streamingProtocol, null, null, null, bitrate, null, StreamDrm.NONE);
    }
}
