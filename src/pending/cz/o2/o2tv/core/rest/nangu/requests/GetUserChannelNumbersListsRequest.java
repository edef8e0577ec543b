package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse;

import k.b;

/**
 * Reads the lists that SaveChannelsGroupsRequest writes, using the same response type.
 */
public final class GetUserChannelNumbersListsRequest extends NanguApiRequest<UserChannelNumbersListsResponse> {

    @Override
    public b<UserChannelNumbersListsResponse> buildRequest() {
        return ApiClient.Companion.getNanguApi().getChannelNumbersLists();
    }
}
