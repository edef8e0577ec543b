/*
 * Loads the user's serials in the background as soon as an instance is created, and exposes the
 * outcome through the single LiveData returned by getPrograms. The constructor starts loadSerials,
 * which runs on an Anko doAsync worker. The worker fetches the content history, collects each
 * entry's content id, and passes those ids to GetUserSerialsRequest. Every outcome (success, empty
 * or error) is published with postValue, because it is produced off the main thread.
 */
package cz.o2.o2tv.app.viewmodel;

import retrofit2.Response;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.core.models.nangu.ContentHistory;
import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.nangu.requests.GetContentHistoryRequest;
import cz.o2.o2tv.core.rest.nangu.responses.GetContentHistoryResponse;
import cz.o2.o2tv.core.rest.unity.requests.GetUserSerialsRequest;
import cz.o2.o2tv.core.rest.unity.responses.EpgGroupedResponse;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.anko.AsyncKt;
import org.jetbrains.anko.AnkoAsyncContext;

public final class UserSerialsViewModel implements ProgramsSource2 {

    /**
     * Holds no value until the background task posts its first result, so observers get nothing
     * before the requests finish.
     */
    private final MutableLiveData<Resource<List<Program>>> serials = new MutableLiveData<>();

    @Override
    public MutableLiveData<Resource<List<Program>>> getPrograms() {
        return serials;
    }

    public UserSerialsViewModel() {
        // Creating an instance issues both requests once; nothing else in this class starts them
        // again.
        loadSerials();
    }

    private void loadSerials() {
        AsyncKt.doAsync(this, null, new Function1() {
            @Override
            public Object invoke(Object receiver) {
                try {
                    execute((AnkoAsyncContext<UserSerialsViewModel>) receiver);
                } catch (Exception exception) {
                    // The error Resource is posted before rethrowing, so observers still get an
                    // error state even though the exception then leaves the task.
                    serials.postValue(Resource.Companion.unknownError(exception.getMessage()));
                    throw rethrow(exception);
                }
                return Unit.INSTANCE;
            }

            // Runs two dependent requests: the content history supplies the program ids that are
            // sent to GetUserSerialsRequest. If e() is false on either response, an empty Resource
            // is posted. An error Resource is posted if a request throws.
            private void execute(AnkoAsyncContext<UserSerialsViewModel> receiver) throws Exception {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                // Blocking call on the worker thread. The second request is made only if this one
                // reports a successful status.
                Response<GetContentHistoryResponse> response =
                        new GetContentHistoryRequest(0, 199, 1, null).execute();

                if (response.isSuccessful()) {
                    Iterable<ContentHistory> contentHistories;
                    ArrayList<Long> programIds;

                    GetContentHistoryResponse historyResponse = response.body();
                    // A null body or a null history list leaves the ids null, and that null is
                    // still sent to GetUserSerialsRequest instead of stopping here.
                    if(historyResponse == null) programIds = null;
                    else{
                        contentHistories =  historyResponse.getContentHistories();
                        if (contentHistories == null) programIds = null;
                        else {
                            // collectionSizeOrDefault returns the real size when the Iterable is a
                            // Collection and 10 otherwise. It only presizes the list: 25 history
                            // entries give an initial capacity of 25.
                            programIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(contentHistories, 10));
                            for (ContentHistory contentHistory : contentHistories) {
                                // Ids keep history order, and duplicates are kept.
                                programIds.add(contentHistory.getContentId());
                            }
                        }
                    }
                    Response<EpgGroupedResponse> serialsResponse =
                            new GetUserSerialsRequest(programIds).execute();

                    if (serialsResponse.isSuccessful()) {
                        EpgGroupedResponse serialsBody = serialsResponse.body();
                        // A successful response with a null body posts success carrying null data,
                        // not an empty Resource.
                        serials.postValue(Resource.Companion.success(serialsBody != null ? serialsBody.getResult() : null));
                    } else {
                        serials.postValue(Resource.Companion.empty());
                    }
                } else if (!response.isSuccessful()) {
                    serials.postValue(Resource.Companion.empty());
                }
            }
        });
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
