/*
 * NPVR stream request: passes the NPVR service value, the protocol and the bitrate, with the other
 * arguments null and no DRM.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.ServiceType;
import cz.o2.o2tv.core.models.nangu.StreamDrm;

public final class GetNpvrStreamRequest extends GetStreamRequest {

    public GetNpvrStreamRequest(String streamingProtocol, int bitrate) {
        super(ServiceType.NPVR.getValue(), streamingProtocol, null, null, null, bitrate, null, StreamDrm.NONE);
    }
}
