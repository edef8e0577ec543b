/*
 * Holds one page of content-history entries: page and pageSize go to PagedResponse, and the list
 * is stored as given and returned by getContentHistories as that same reference.
 */
package cz.o2.o2tv.core.rest.nangu.responses;

import androidx.annotation.Keep;

import cz.o2.o2tv.core.models.nangu.ContentHistory;
import cz.o2.o2tv.core.rest.common.responses.PagedResponse;

import java.util.List;

@Keep
public final class GetContentHistoryResponse extends PagedResponse<ContentHistory> {

    private final List<ContentHistory> contentHistories;

    public GetContentHistoryResponse(int page, int pageSize, List<ContentHistory> contentHistories) {
        super(page, pageSize);
        this.contentHistories = contentHistories;
    }

    public final List<ContentHistory> getContentHistories() {
        return contentHistories;
    }
}
