package cz.o2.o2tv.extensions;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;

/**
 * Multiple value / parameter combinations for when a block of code depends on several values that may not exist.
 */
public final class NullSafeBlocks {
	/**
	 * Executes a block of code with five values that must be available.
	 * If not, the code is not executed, null is returned.
	 */
	public static final <T1, T2, T3, T4, T5, R> R applyIfNotNull5(
		T1 value1, 
		T2 value2, 
		T3 value3, 
		T4 value4, 
		T5 value5, 
		Function5<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? extends R> block
	) {
		// All five are checked before the block runs, so the block never receives a null and runs
		// at most once.
		if (value1 != null && value2 != null && value3 != null && value4 != null && value5 != null) {
			return block.invoke(value1, value2, value3, value4, value5);
		} else {
			// A block that itself returns null is indistinguishable from a skipped one.
			return null;
		}
	}

	/**
	 * Executes a block of code with four values that must be available.
	 * If not, the code is not executed, null is returned.
	 */
	public static final <T1, T2, T3, T4, R> R applyIfNotNull4(
		T1 value1, 
		T2 value2, 
		T3 value3, 
		T4 value4, 
		Function4<? super T1, ? super T2, ? super T3, ? super T4, ? extends R> block
	) {
		// Same rule with four values: any null skips the block and returns null.
		if (value1 != null && value2 != null && value3 != null && value4 != null) {
			return block.invoke(value1, value2, value3, value4);
		} else {
			return null;
		}
	}

	/**
	 * Executes a block of code with three values that must be available.
	 * If not, the code is not executed, null is returned.
	 */
	public static final <T1, T2, T3, R> R applyIfNotNull3(
		T1 value1, 
		T2 value2, 
		T3 value3, 
		Function3<? super T1, ? super T2, ? super T3, ? extends R> block
	) {
		// Same rule with three values: any null skips the block and returns null.
		if (value1 != null && value2 != null && value3 != null) {
			return block.invoke(value1, value2, value3);
		} else {
			return null;
		}
	}

	/**
	 * Executes a block of code with two values that must be available.
	 * If not, the code is not executed, null is returned.
	 */
	public static final <T1, T2, R> R applyIfNotNull2(
		T1 value1, 
		T2 value2, 
		Function2<? super T1, ? super T2, ? extends R> block
	) {
		// Checks stop at the first null; the block runs only when both are present.
		if (value1 != null && value2 != null) {
			return block.invoke(value1, value2);
		} else {
			return null;
		}
	}
}
