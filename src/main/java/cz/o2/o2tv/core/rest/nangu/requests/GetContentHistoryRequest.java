/*
 * Builds the paged content-history call. It adds the tariff and parental listing audience taken
 * from the subscribed configuration stored in the user session at the time the call is built.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.models.UserSessionStore;
import cz.o2.o2tv.core.models.nangu.BillingParams;
import cz.o2.o2tv.core.models.nangu.SubscribedConfiguration;
import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.GetContentHistoryResponse;

import retrofit2.Call;

/**
 * The user's watched content, newest first.
 */
public final class GetContentHistoryRequest extends NanguApiRequest<GetContentHistoryResponse> {
    private final int offset;
    private final int limit;

    public GetContentHistoryRequest(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    // Default-arguments constructor: bit 1 of the mask resets offset to 0.
    public GetContentHistoryRequest(int offset, int limit, int defaultsMask, Object marker) {
        // The limit is always passed on as given, and only the offset can be replaced.
        this((defaultsMask & 1) != 0 ? 0 : offset, limit);
    }

    @Override
    public Call<GetContentHistoryResponse> buildRequest() {
        // Each step accepts null, so with no configuration, billing params or audience, the tariff
        // and audience are sent as null.
        SubscribedConfiguration configuration = UserSessionStore.INSTANCE.getSubscribedConfiguration();
        BillingParams billingParams = configuration != null ? configuration.getBillingParams() : null;
        String tariff = billingParams != null ? billingParams.getTariff() : null;
        String audience = configuration != null && configuration.getParentalListingAudience() != null ? configuration.getParentalListingAudience().toString() : null;
        // Besides the paging, tariff and audience, the arguments are fixed: "ces" and null.
        return ApiClient.INSTANCE.getNanguApi().getVisitedContent(offset, limit, "ces", null, tariff, audience);
    }
}
