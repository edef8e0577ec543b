/*
 * Builds a signed request for the OTT channel lists and, on success, stores the live, PVR-playing
 * and PVR-recording key lists in UserSessionStore. It then runs GetChannelsWithLiveRequest
 * synchronously, keeps only the channels whose key appears in the live list, and stores their
 * concatenated cache keys as encodedChannels. The signature is built from the subscription, device
 * id and a hex timestamp, which are also passed to the call.
 */
package cz.o2.o2tv.core.rest.mediator.requests

import cz.o2.o2tv.config.DeviceInfo
import cz.o2.o2tv.config.HashUtils
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.models.unity.Channel
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.mediator.responses.OttChannelsResponse
import cz.o2.o2tv.core.rest.unity.requests.GetChannelsWithLiveRequest
import retrofit2.Call
import retrofit2.Response
internal class GetOttChannelsRequest : MediatorApiRequest<OttChannelsResponse>() {

    override fun buildRequest(): Call<OttChannelsResponse> {
        // A subscription is sent only for a fully logged-in user; otherwise it is null here and
        // contributes an empty string to the signature.
        val subscription = if (UserSessionStore.isFullyLoggedIn()) {
            UserSessionStore.subscribedConfiguration?.subscription
        } else {
            null
        }

        val types: MutableList<String> = mutableListOf()
        types.add("live")
        types.add("pvrPlaying")
        types.add("pvrRecording")

        val deviceId = DeviceInfo.INSTANCE.deviceId
        val timestamp = System.currentTimeMillis()
        val timestampHex = timestamp.toString(16).toLowerCase()
        val ottPaymentSharedSecret = ApiClient.configuration.ottPaymentSharedSecret
        // The signature input is the shared secret, the subscription (empty when absent), the
        // device id, "cs" and the millisecond timestamp in lowercase hex, so 255 gives "ff". The
        // same timestamp value is passed in decimal to the call.
        val signature = HashUtils.INSTANCE.md5Hex("$ottPaymentSharedSecret${subscription
                ?: ""}${deviceId}cs$timestampHex")

        return ApiClient.mediatorApi.getOttChannels("cs", deviceId, timestamp, signature, types, subscription)
    }

    override fun requiresCredentials(): Boolean {
        return false
    }

    @Throws(ApiException::class)
    override fun onResponse(response: Response<OttChannelsResponse>) {
        super.onResponse(response)

        if (response.isSuccessful) {
            val channels: OttChannelsResponse? = response.body()

            UserSessionStore.liveChannels = channels?.live
            UserSessionStore.pvrPlayingChannels = channels?.pvrPlaying
            UserSessionStore.pvrRecordingChannels = channels?.pvrRecording

            // keep only the channels whose keys are in the live list
            val allChannels: List<Channel> = try {
                GetChannelsWithLiveRequest().execute()?.body()?.result?.mapNotNull { it.channel }
                        ?: emptyList()
            } catch (e: ApiException) {
                emptyList()
            } catch (e: IllegalStateException) {
                emptyList()
            }
            val availableChannels = allChannels.filter { channel ->
                channels?.live?.firstOrNull { it == channel.channelKey } != null
            }
            // The keys are joined with no separator, and a channel with a null keyForCache adds
            // nothing.
            UserSessionStore.encodedChannels = availableChannels.joinToString(separator = "") { it.keyForCache ?: "" }
        }
    }
}
