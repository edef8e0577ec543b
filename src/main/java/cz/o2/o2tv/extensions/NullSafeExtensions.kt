package cz.o2.o2tv.extensions

// Kotlin forms of the NullSafeBlocks helpers, typed so the block gets non-null values.

/**
 * Runs the block with both values when neither is null and returns its result; otherwise null.
 */
fun <T1 : Any, T2 : Any, R> applyIfNotNull(value1: T1?, value2: T2?, block: (T1, T2) -> R): R? =
    if (value1 != null && value2 != null) block(value1, value2) else null

fun <T1 : Any, T2 : Any, R> applyIfNotNull2(value1: T1?, value2: T2?, block: (T1, T2) -> R): R? =
    applyIfNotNull(value1, value2, block)

/**
 * Receiver form of [applyIfNotNull2]: `a.applyIfNotNull2(b) { a, b -> }`.
 */
@JvmName("applyIfNotNull2To")
fun <T1 : Any, T2 : Any, R> T1?.applyIfNotNull2(value2: T2?, block: (T1, T2) -> R): R? =
    applyIfNotNull(this, value2, block)

fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, R> applyIfNotNull5(
    value1: T1?, value2: T2?, value3: T3?, value4: T4?, value5: T5?, block: (T1, T2, T3, T4, T5) -> R
): R? = if (value1 != null && value2 != null && value3 != null && value4 != null && value5 != null) {
    block(value1, value2, value3, value4, value5)
} else {
    null
}
