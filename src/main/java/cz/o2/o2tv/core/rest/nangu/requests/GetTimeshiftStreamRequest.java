/*
 * Requests a timeshift stream for a channel between a start and an end time, with an optional
 * position offset, no bitrate and DRM fixed to none.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.ServiceType;
import cz.o2.o2tv.core.models.nangu.StreamDrm;

public final class GetTimeshiftStreamRequest extends GetStreamRequest {
    public GetTimeshiftStreamRequest(String streamingProtocol, long startTime, long endTime, String channelKey,
            Long positionOffset) {
        super(ServiceType.TIMESHIFT_TV.getValue(), streamingProtocol, startTime, endTime, channelKey, null,
                positionOffset, StreamDrm.NONE);
    }
}
