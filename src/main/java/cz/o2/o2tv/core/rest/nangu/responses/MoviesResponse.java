/*
 * Wraps one page of movie entities. PagedResponse receives page and pageSize, the entity list is
 * stored as given, and getEntities returns that same reference.
 */
package cz.o2.o2tv.core.rest.nangu.responses;

import androidx.annotation.Keep;

import cz.o2.o2tv.core.models.nangu.MovieEntity;
import cz.o2.o2tv.core.rest.common.responses.PagedResponse;

import java.util.List;

@Keep
public final class MoviesResponse extends PagedResponse<MovieEntity> {
    private final List<MovieEntity> entities;

    public MoviesResponse(int page, int pageSize, List<MovieEntity> entities) {
        super(page, pageSize);
        this.entities = entities;
    }

    public final List<MovieEntity> getEntities() {
        return entities;
    }
}
