/*
 * Keeps two LiveData streams of programs for one program id: related ones, requested with the flag
 * true, and similar ones, requested with false, both through the same request type. Each getter
 * returns its stream and starts a load only when that stream has no value yet or its value carries
 * no data, so a stream that already holds data is handed back without a new request. A load posts
 * an empty resource and then lets the shared callback set a success or an error on the same
 * stream.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.models.unity.Program;
import cz.o2.o2tv.core.rest.request.RequestCallback;
import cz.o2.o2tv.core.rest.request.RestRequest;
import cz.o2.o2tv.core.rest.common.exceptions.ApiException;
import cz.o2.o2tv.core.rest.unity.requests.GetRelatedProgramsRequest;
import cz.o2.o2tv.core.rest.unity.responses.RelatedProgramsResponse;
import cz.o2.o2tv.config.Resource;

import java.util.List;

public final class RelatedProgramsLiveData {
    private final long programId;
    private final MutableLiveData<Resource<List<Program>>> relatedProgramsData;
    private final MutableLiveData<Resource<List<Program>>> similarProgramsData;


    /**
     * The flag is the only difference between the two kinds of load; the program id comes from the
     * field.
     */
    private final void loadPrograms(MutableLiveData<Resource<List<Program>>> liveData, boolean related) {
        liveData.postValue(Resource.Companion.empty());
        new GetRelatedProgramsRequest(programId, related).executeAsync(new RelatedProgramsCallback(liveData));
    }

    private final void loadRelatedPrograms(MutableLiveData<Resource<List<Program>>> liveData) {
        this.loadPrograms(liveData, true);
    }

    private final void loadSimilarPrograms(MutableLiveData<Resource<List<Program>>> liveData) {
        this.loadPrograms(liveData, false);
    }



    public final LiveData<Resource<List<Program>>> getRelatedPrograms() {
        // Example: on the first call the value is null, so the else branch loads; if an earlier
        // load ended in an error or gave null data the data check reloads; once a success with
        // data is stored, neither branch loads and the cached stream is returned.
        if (this.relatedProgramsData.getValue() != null) {
            Resource<List<Program>> value = relatedProgramsData.getValue();
            if ((value != null ? value.getData() : null) == null) {
                this.loadRelatedPrograms(this.relatedProgramsData);
                return relatedProgramsData;
            }
        } else {
            this.loadRelatedPrograms(this.relatedProgramsData);
        }
        return relatedProgramsData;
    }

    public final LiveData<Resource<List<Program>>> getSimilarPrograms() {
        // Same decision as for related programs, applied to the similar stream.
        if (this.similarProgramsData.getValue() != null) {
            Resource<List<Program>> value = similarProgramsData.getValue();
            if ((value != null ? value.getData() : null) == null) {
                this.loadSimilarPrograms(this.similarProgramsData);
                return similarProgramsData;
            }
        } else {
            this.loadSimilarPrograms(this.similarProgramsData);
        }
        return similarProgramsData;
    }

    /**
     * Both handlers use setValue, so they must be called on the main thread.
     */
    public final static class RelatedProgramsCallback extends RequestCallback<RelatedProgramsResponse> {
        final MutableLiveData liveData;

        @Override
        public void onError(ApiException apiException) {
            this.liveData.setValue(Resource.Companion.unknownError(apiException.getMessage()));
        }

        @Override
        public void onSuccess(RelatedProgramsResponse response) {
            // Unlike the movie callback, a null response or result is passed on as is rather than
            // replaced by an empty list.
            liveData.setValue(Resource.Companion.success(response != null ? response.getResult() : null));
        }

        RelatedProgramsCallback(MutableLiveData liveData) {
            this.liveData = liveData;
        }


    }

    /**
     * Both streams start with no value, so the first call to each getter always triggers a
     * request.
     */
    public RelatedProgramsLiveData(long programId) {
        this.programId = programId;
        this.similarProgramsData = new MutableLiveData();
        this.relatedProgramsData = new MutableLiveData();
    }
}
