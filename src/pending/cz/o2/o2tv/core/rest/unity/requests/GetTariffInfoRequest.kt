/*
 * Loads tariff info and stores the best-tariff channel data in a shared holder. The companion
 * loader runs the request and keeps the channel keys of the entry named "xlTariff". It then
 * filters the live channels by those keys and stores them encoded. The keys must be stored first,
 * because the filter reads them back from the holder.
 */
package cz.o2.o2tv.core.rest.unity.requests

import cz.o2.o2tv.core.models.BestTariffChannelsHolder
import cz.o2.o2tv.core.rest.ApiClient
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.unity.responses.GetTariffInfoResponse

import errors.RequestException
import extensions.applyPackageFilterAsync
import extensions.encodeAsync

import java.io.IOException

import l6.b

/**
 * Api request that loads the tariff info.
 */
class GetTariffInfoRequest private constructor(private val tariffName: String = "xlTariff") :
    UnityApiRequest<GetTariffInfoResponse>() {

    override fun createCall(): b<GetTariffInfoResponse> =
        ApiClient.unityApi.getTariffInfo(tariffName)

    companion object {

        /**
         * Stores the channel keys of the "xlTariff" tariff and the channels filtered by them.
         */
        @Throws(ApiException::class, IOException::class, RequestException::class)
        fun loadChannelKeys() {
            // If the reply's result is null or no entry has that name, channelKeys is set to null.
            BestTariffChannelsHolder.channelKeys = GetTariffInfoRequest()
                .execute().a()?.result
                ?.find { it.name == "xlTariff" }
                ?.channels

            BestTariffChannelsHolder.encodedChannels =
                    GetChannelsWithLiveRequest.loadChannels()
                            .applyPackageFilterAsync(BestTariffChannelsHolder.channelKeys)
                            .encodeAsync()
        }
    }
}
