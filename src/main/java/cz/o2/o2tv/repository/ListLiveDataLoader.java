/*
 * Specializes LiveDataLoader for results that are lists of items.
 */
package cz.o2.o2tv.repository;

import java.util.List;

public abstract class ListLiveDataLoader<T> extends LiveDataLoader<List<? extends T>> {
}
