/*
 * Builds the recordings-list call and decides for each request whether to send a purge flag asking
 * the server for a fresh list. Two statics are shared by all instances: a refresh flag, which
 * RemoveRecordingRequest sets, and a counter of purging requests that are in flight. buildRequest
 * reads and updates both, and onResponse gives back the count that a purging build kept.
 */
package cz.o2.o2tv.core.rest.nangu.requests;

import cz.o2.o2tv.core.rest.ApiClient;
import cz.o2.o2tv.core.rest.nangu.responses.GetRecordingsResponse;
import cz.o2.o2tv.core.rest.nangu.NanguApi;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Response;
public final class GetRecordingsRequest extends NanguApiRequest<GetRecordingsResponse> {
    public static final GetRecordingsRequest.Companion Companion = new GetRecordingsRequest.Companion();
    // Set after a change: requests skip the cache until every request that skipped it has the new list.
    private static final AtomicBoolean refreshFlag = new AtomicBoolean();
    /**
     * Holds the number of requests that chose to purge and have not yet reached onResponse.
     */
    private static final AtomicInteger purging = new AtomicInteger();
    private final int offset;
    private final int limit;
    private final boolean withDetails;
    private boolean purge;

    public GetRecordingsRequest() {
        this(0, 0, true);
    }

    public GetRecordingsRequest(int offset, int limit, boolean withDetails) {
        this.offset = offset;
        this.limit = limit;
        this.withDetails = withDetails;
    }

    @Override
    public Call<GetRecordingsResponse> buildRequest() {
        purging.incrementAndGet();
        // The non-short-circuit | makes getAndSet run every time, so the flag is cleared even when
        // the counter alone forces a purge; example: with one purging request pending the counter
        // goes 1 to 2 and this one purges too, with none it goes 0 to 1 and only the flag decides.
        purge = refreshFlag.getAndSet(false) | purging.get() > 1;
        if (!purge) {
            purging.decrementAndGet();
        }
        // Mask 40: the fifth and seventh parameters take their default values.
        return NanguApi.DEFAULTS.getRecordings(ApiClient.INSTANCE.getNanguApi(),
                purge ? "true" : null, offset, limit, null, withDetails,
                null, 40, null);
    }

    @Override
    public void onResponse(Response<GetRecordingsResponse> response) {
        super.onResponse(response);
        // Only a request that purged kept its increment from buildRequest, so only it decrements
        // here.
        if (purge) {
            purging.decrementAndGet();
        }
    }

    public static final class Companion {
        private Companion() {}

        public final AtomicBoolean getRefreshFlag() {
            return refreshFlag;
        }
    }
}
