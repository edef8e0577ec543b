package cz.o2.o2tv.extensions

// Kotlin forms of the NullSafeBlocks helpers, typed so the block gets non-null values.

/**
 * Runs the block with both values when neither is null and returns its result; otherwise null.
 */
fun <T1 : Any, T2 : Any, R> applyIfNotNull(value1: T1?, value2: T2?, block: (T1, T2) -> R): R? =
    if (value1 != null && value2 != null) block(value1, value2) else null
