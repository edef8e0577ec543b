/*
 * Abstract base holding a totalCount and an offset, both fixed at construction; the constructor
 * takes totalCount first, then offset.
 */
package cz.o2.o2tv.core.rest.common.responses;

import androidx.annotation.Keep;

@Keep
public abstract class PagedResponse<T> {
	private final int offset;
	private final int totalCount;

	public PagedResponse(int totalCount, int offset) {
		this.totalCount = totalCount;
		this.offset = offset;
	}

	public final int getOffset() {
		return this.offset;
	}

	public final int getTotalCount() {
		return this.totalCount;
	}
}
