/*
 * Lazily creates one value from a creator function on the first get and returns that cached value
 * on every later call. Only the first call's argument is used.
 */
package cz.o2.o2tv.config;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class Memoizer<T, A> {

	private volatile T cachedValue;

	private Function1<? super A, ? extends T> creator;

	public final T get(A params) {
		Object value = this.cachedValue;
		if (value != null) {
			return (T) value;
		} else {
			synchronized (this) {
				// Reading again inside the lock means that when two threads both pass the first
				// null check, only one of them invokes the creator.
				value = this.cachedValue;
				if (value == null) {
					Function1<? super A, ? extends T> creator = this.creator;
					if (creator == null) {
						Intrinsics.throwNpe();
					}

					value = creator.invoke(params);
					this.cachedValue = (T) value;
					// the creator is needed only once
					this.creator = null;
				}

				return (T) value;
			}
		}
	}

	public final T getInstance(A params) {
		return get(params);
	}

	public Memoizer(Function1<? super A, ? extends T> creator) {
		Intrinsics.checkParameterIsNotNull(creator, "creator");
		this.creator = creator;
	}
}
