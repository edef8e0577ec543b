/*
 * Requests a start-over stream for a channel from a start time: service type start-over, DRM none,
 * and no end time, bitrate or offset.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.ServiceType;
import cz.o2.o2tv.core.models.nangu.StreamDrm;

public final class GetStartOverStreamRequest extends GetStreamRequest {
    public GetStartOverStreamRequest(String streamingProtocol, long startTime, String channelKey) {
        super(ServiceType.STARTOVER_TV.getValue(), streamingProtocol, startTime, null, channelKey, null, null,
                StreamDrm.NONE);
    }
}
