/*
 * Fetches the user profile from the Unity API rather than Nangu, so it extends UnityApiRequest and
 * supplies its call through createCall.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.unity.UserProfile;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.unity.requests.UnityApiRequest;

import retrofit2.Call;
public final class GetUserProfile extends UnityApiRequest<UserProfile> {
    @Override
    public Call<UserProfile> createCall() {
        return ApiClient.INSTANCE.getUnityApi().getUserProfile();
    }
}
