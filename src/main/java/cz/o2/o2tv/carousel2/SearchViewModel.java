/*
 * Runs a text search across channels, movies and TV broadcasts and publishes the combined outcome
 * as a Resource of SearchResponseWrapper. Search stores the term and calls the loader's refresh;
 * load posts an empty value and, for a non-blank term, runs four blocking requests one after
 * another on a background thread, merges the two TV result sets and posts a success. A null or
 * blank term produces an error without any request. A volatile generation counter, bumped on every
 * queued search, lets only the newest task publish its result.
 */
package cz.o2.o2tv.carousel2;

import androidx.lifecycle.MutableLiveData;

import cz.o2.o2tv.core.database.AppDatabase;
import cz.o2.o2tv.core.models.unity.SearchGroupItem;
import cz.o2.o2tv.core.models.unity.SearchGroupedSearch;
import cz.o2.o2tv.core.models.unity.SearchResponseWrapper;
import cz.o2.o2tv.core.rest.builder.MultiValueMap;
import cz.o2.o2tv.core.rest.unity.requests.SearchChannelRequest;
import cz.o2.o2tv.core.rest.unity.requests.SearchMovieRequest;
import cz.o2.o2tv.core.rest.unity.requests.SearchTvRequest;
import cz.o2.o2tv.core.rest.unity.responses.SearchChannelsResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchMovieListsResponse;
import cz.o2.o2tv.core.rest.unity.responses.SearchTvListsResponse;
import cz.o2.o2tv.config.Resource;
import cz.o2.o2tv.repository.LiveDataLoader;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class SearchViewModel extends LiveDataLoader<SearchResponseWrapper> {
    private final AppDatabase database;
    private String searchedString;
    /**
     * Example: searching "a" queues a task with generation 1; searching "ab" before it finishes
     * raises the counter to 2, so the first task's result is discarded when it completes.
     */
    private volatile int searchGeneration;
    /**
     * The three-letter language of the default locale, sent only with the movie search.
     */
    private final String languageCode;

    /**
     * The three fetch helpers execute their call synchronously on the calling thread, so they must
     * only be used from the background task.
     */
    private final SearchChannelsResponse fetchChannels(String searchedString) throws Exception {
        return new SearchChannelRequest(searchedString).createCall().execute().body();
    }

    private final SearchMovieListsResponse fetchMovieLists(String searchedString) throws Exception {
        return new SearchMovieRequest(database.purchasedMovieDao(), searchedString, languageCode).createCall().execute().body();
    }

    private final SearchTvListsResponse fetchTvLists(String searchedString, MultiValueMap<String, String> extraParams) throws Exception {
        return new SearchTvRequest(searchedString, extraParams).createCall().execute().body();
    }

    @Override
    protected void load(final MutableLiveData<Resource<SearchResponseWrapper>> liveData) {
        Resource.Companion companion = Resource.Companion;
        liveData.postValue(companion.empty());
        if (searchedString != null && !StringsKt.isBlank(searchedString)) {
            final String term = searchedString;
            // The counter is raised before the task is queued, so a later search always
            // invalidates tasks queued earlier.
            final int generation = ++searchGeneration;
            final class SearchTask extends Lambda<Unit> implements Function1<AnkoAsyncContext<SearchViewModel>, Unit> {
                SearchTask() {
                    super(1);
                }

                @Override
                public Unit invoke(AnkoAsyncContext<SearchViewModel> receiver) {
                    // One timestamp is shared so the two TV queries split at the same instant:
                    // minStart selects broadcasts starting from now, maxEnd those already ended,
                    // each limited to 20.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    List<SearchGroupItem> startedGroups;
                    List<SearchGroupItem> endedGroups;
                    try {
                        SearchChannelsResponse channels = fetchChannels(term);
                        SearchMovieListsResponse moviesResponse = fetchMovieLists(term);
                        MultiValueMap<String, String> startedParams = new MultiValueMap<>();
                        startedParams.put("minStart", timestamp);
                        startedParams.put("limit", String.valueOf(20));
                        SearchTvListsResponse startedTvResponse = fetchTvLists(term, startedParams);
                        MultiValueMap<String, String> endedParams = new MultiValueMap<>();
                        endedParams.put("maxEnd", timestamp);
                        endedParams.put("limit", String.valueOf(20));
                        SearchTvListsResponse tvResponse = fetchTvLists(term, endedParams);
                        // Append the groups of already ended broadcasts to those starting from now
                        if (tvResponse != null) {
                            SearchGroupedSearch tvGroupedSearch = tvResponse.getGroupedSearch();
                            // Merging happens only if both TV responses and both group lists are
                            // present; otherwise the started response is used unchanged and ended
                            // groups are dropped.
                            if (!((tvGroupedSearch == null || (endedGroups = tvGroupedSearch.getGroups()) == null) || startedTvResponse == null)) {
                                SearchGroupedSearch startedTvGroupedSearch = startedTvResponse.getGroupedSearch();
                                if (!(startedTvGroupedSearch == null || (startedGroups = startedTvGroupedSearch.getGroups()) == null)) {
                                    // The ended groups are appended in place to the started
                                    // response's list, so started broadcasts come first and the
                                    // wrapper needs only that response.
                                    startedGroups.addAll(endedGroups);
                                }
                            }
                        }
                        // A task whose generation is no longer current posts nothing, so a slower,
                        // older search cannot overwrite a newer one.
                        if (generation == searchGeneration) {
                            liveData.postValue(Resource.Companion.success(new SearchResponseWrapper(channels, moviesResponse, startedTvResponse)));
                        }
                    } catch (Exception e) {
                        // Any failure in the four requests or the merge yields a generic error
                        // with the default message and no partial results.
                        if (generation == searchGeneration) {
                            liveData.postValue(Resource.Companion.unknownErrorDefault(Resource.Companion, null, 1, null));
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
            // The task uses the term captured when it is queued, not the field when it runs.
            AsyncKt.doAsync(this, null, new SearchTask());
            return;
        }
        // A null or blank term posts the default error right after the empty value.
        liveData.postValue(Resource.Companion.unknownErrorDefault(companion, null, 1, null));
    }

    public final void search(String searchString) {
        this.searchedString = searchString;
        this.refresh();
    }

    public SearchViewModel(AppDatabase database) {
        this.database = database;
        Locale locale = Locale.getDefault();
        // For example, a Czech default locale gives "ces".
        this.languageCode = locale.getISO3Language();
    }
}
