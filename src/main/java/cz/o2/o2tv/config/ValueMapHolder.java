/*
 * Stores a required value map, cast to its own key and value types, in a private final field.
 */
package cz.o2.o2tv.config;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public class ValueMapHolder<T, V> {

	private final Map<T, V> valueMap;

	public ValueMapHolder(Map<T, ? extends V> valueMap) {
		Intrinsics.checkParameterIsNotNull(valueMap, "valueMap");
		this.valueMap = (Map) valueMap;
	}
}
