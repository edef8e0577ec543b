package cz.o2.o2tv.utils

/**
 * Number parsing for ids taken from links: text that is no number gives 0.
 */
fun String.toLongSafely(): Long = toLongOrNull() ?: 0L

fun String.toIntSafely(): Int = toIntOrNull() ?: 0
