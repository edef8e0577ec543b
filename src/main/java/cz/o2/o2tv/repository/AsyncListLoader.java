/*
 * Specializes the asynchronous loader for results that are lists of items.
 */
package cz.o2.o2tv.repository;

import java.util.List;

public abstract class AsyncListLoader<T> extends AsyncLiveDataLoader<List<? extends T>> {
}
