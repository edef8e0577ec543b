/*
 * Saves the user's channel number lists. It wraps them in the same response type used for reading
 * them and serializes that to JSON. It then URL-encodes the JSON as the value field of a form body
 * and posts it through the Nangu API.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.config.GsonHolder;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.UserChannelNumbersListsResponse;
import cz.o2.o2tv.core.rest.nangu.NanguApi;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import java.net.URLEncoder;
import java.util.Map;

import retrofit2.Call;
public final class SaveChannelsGroupsRequest extends NanguApiRequest<Void> {
    private final Map<String, Map<String, Integer>> userChannelLists;

    @SuppressWarnings("unchecked")
    public SaveChannelsGroupsRequest(Map<String, ? extends Map<String, Integer>> userChannelLists) {
        // The raw cast gives the wildcard map the field's exact type; it is the same map object,
        // so later changes by the caller show up in the request.
        this.userChannelLists = (Map<String, Map<String, Integer>>) (Map) userChannelLists;
    }

    @Override
    public Call<Void> buildRequest() {
        try {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which
            // the catch rethrows unchecked.
            String request = "value=" + URLEncoder.encode(
                    GsonHolder.INSTANCE.getGson().toJson(new UserChannelNumbersListsResponse(userChannelLists)), "UTF-8");
            NanguApi nanguApi = ApiClient.INSTANCE.getNanguApi();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), request);
            return nanguApi.setUserChannelNumbers(requestBody);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
