package cz.o2.o2tv.core.rest.unity.requests

import com.google.gson.annotations.SerializedName

import cz.o2.o2tv.core.models.User
import cz.o2.o2tv.core.models.unity.LockChannel
import cz.o2.o2tv.core.rest.ApiClient

import l6.b

import w4.w_2

/**
 * Api request that saves the locked channels of the user to the backend.
 */
class PostLockedChannelsRequest(
        private val channels: List<LockChannel>
) : UnityApiRequest<w_2>() {

    override fun createCall(): b<w_2> {
        return ApiClient.unityApi.postChannelLocks(User.sdata, Body(channels))
    }

    data class Body(
            @SerializedName("channels") private val channels: List<LockChannel>
    )
}
