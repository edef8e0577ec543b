/*
 * Fetches the user's channel number lists from the Nangu API with no parameters; NanguApiRequest's
 * onResponse turns status errors into exceptions.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse;

import retrofit2.Call;
public final class GetUserChannelNumbersListsRequest extends NanguApiRequest<UserChannelNumbersListsResponse> {

    @Override
    public Call<UserChannelNumbersListsResponse> buildRequest() {
        return ApiClient.INSTANCE.getNanguApi().getChannelNumbersLists();
    }
}
