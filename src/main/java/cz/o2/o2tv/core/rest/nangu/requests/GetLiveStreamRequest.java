/*
 * Live TV stream request: passes the LIVE_TV service value, the protocol and the channel key, with
 * the other arguments null and no DRM.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.ServiceType;
import cz.o2.o2tv.core.models.nangu.StreamDrm;

public final class GetLiveStreamRequest extends GetStreamRequest {

    public GetLiveStreamRequest(String streamingProtocol, String channelKey) {
        super(ServiceType.LIVE_TV.getValue(), streamingProtocol, null, null, channelKey, null, null, StreamDrm.NONE);
    }
}
