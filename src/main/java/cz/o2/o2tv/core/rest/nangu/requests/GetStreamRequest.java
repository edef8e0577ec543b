/*
 * Requests playable stream URIs from the Nangu API for a service type, which subclasses fix, as
 * the start-over and timeshift requests do. The constructor stores each query value as given.
 * buildRequest adds the device type and the subscription from the stored session configuration,
 * then makes the call.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.config.DeviceInfo;
import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.StreamDrm;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.StreamUriResponse;

import retrofit2.Call;
public class GetStreamRequest extends NanguApiRequest<StreamUriResponse> {
    private final String serviceType;
    private final String streamingProtocol;
    /**
     * The boxed fields may be null, and subclasses pass null for what they don't use; start-over
     * passes null for end time, bitrate and offset.
     */
    private final Long startTime;
    private final Long endTime;
    private final String channelKey;
    private final Integer bitrate;
    private final Long positionOffset;
    private final StreamDrm streamMode;

    public GetStreamRequest(String serviceType, String streamingProtocol, Long startTime, Long endTime,
            String channelKey, Integer bitrate, Long positionOffset, StreamDrm streamMode) {
        this.serviceType = serviceType;
        this.streamingProtocol = streamingProtocol;
        this.startTime = startTime;
        this.endTime = endTime;
        this.channelKey = channelKey;
        this.bitrate = bitrate;
        this.positionOffset = positionOffset;
        this.streamMode = streamMode;
    }

    @Override
    public Call<StreamUriResponse> buildRequest() {
        SubscribedConfiguration subscribedConfiguration = UserSessionStore.INSTANCE.getSubscribedConfiguration();
        // The subscription comes from the configuration that GetSubscribedConfigurationRequest
        // saves on success; without it no call is built and an IllegalStateException is thrown
        // instead.
        if (subscribedConfiguration == null) {
            throw new IllegalStateException("Subscription is null");
        }
        return ApiClient.INSTANCE.getNanguApi().getStreamUris(
                serviceType,
                DeviceInfo.INSTANCE.getDeviceType(),
                streamingProtocol,
                subscribedConfiguration.getSubscription(),
                startTime,
                endTime,
                channelKey,
                bitrate,
                positionOffset,
                streamMode
        );
    }
}
