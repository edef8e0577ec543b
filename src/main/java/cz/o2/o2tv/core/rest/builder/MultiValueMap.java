/*
 * Stores a list of values per key in a HashMap, so repeated put calls under one key add to that
 * list instead of replacing it. The Map views are built from those lists: entrySet and values
 * flatten every stored value, while size and keySet count only distinct keys.
 */
package cz.o2.o2tv.core.rest.builder;

import kotlin.NotImplementedError;
import kotlin.jvm.internal.Intrinsics;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// Map that keeps every value put under a key; get returns the first one.
public final class MultiValueMap<K, V> implements Map<K, V> {

	/**
	 * Every list is non-empty and in insertion order, because put creates a list only when it adds
	 * that key's first value.
	 */
	private final HashMap<K, ArrayList<V>> backingMap = new HashMap<>();

	/**
	 * Counts distinct keys, not stored values: after put(a,1) and put(a,2) it returns 1.
	 */
	public final int count() {
		return backingMap.size();
	}

	/**
	 * Builds a new set on each call, and equal key-value pairs collapse into one: put(a,1) twice
	 * gives one entry, while values() lists 1 twice.
	 */
	public Set<Entry<K, V>> entries() {
		HashSet<Entry<K, V>> result = new HashSet<>();
		for (K key : backingMap.keySet()) {
			ArrayList<V> list = backingMap.get(key);
			if (list != null) {
				for (V value : list) {
					result.add(new AbstractMap.SimpleEntry<>(key, value));
				}
			}
		}
		return result;
	}

	/**
	 * Returns the backing HashMap's live key view, not a copy.
	 */
	public Set<K> keys() {
		Set<K> kiSet = backingMap.keySet();
		Intrinsics.checkExpressionValueIsNotNull(kiSet, "mMap.keys");
		return kiSet;
	}

	public Collection<V> allValues() {
		ArrayList<V> list = new ArrayList<>();
		for (K key : backingMap.keySet()) {
			ArrayList<V> values = backingMap.get(key);
			if (values != null) {
				for (V value : values) {
					list.add(value);
				}
			}
		}
		return list;
	}

	@Override
	public void clear() {
		backingMap.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return backingMap.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		for (K key : backingMap.keySet()) {
			ArrayList<V> values = backingMap.get(key);
			if (values != null) {
				for (V vv : values) {
					// A null argument never matches, even when a null value was stored.
					if (value != null && value.equals(vv)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final Set<Entry<K, V>> entrySet() {
		return entries();
	}

	@Override
	public V get(Object key) {
		ArrayList<V> values = backingMap.get(key);
		return values != null && !values.isEmpty() ? values.get(0) : null;
	}

	@Override
	public boolean isEmpty() {
		return backingMap.isEmpty();
	}

	@Override
	public final Set<K> keySet() {
		return keys();
	}

	@Override
	public V put(K key, V value) {
		ArrayList<V> list = backingMap.get(key);
		if (list == null) {
			list = new ArrayList<>();
			backingMap.put(key, list);
		}
		list.add(value);
		// Returns the value just added rather than a previous one, because nothing is replaced.
		return value;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> from) {
		Intrinsics.checkParameterIsNotNull(from, "from");
		throw new NotImplementedError();
	}

	@Override
	public V remove(Object key) {
		throw new NotImplementedError();
	}

	@Override
	public final int size() {
		return count();
	}

	@Override
	public final Collection<V> values() {
		return allValues();
	}
}
