/*
 * Immutable value holding one channel's key, name, optional logo, lock and adult flags, and
 * weight.
 */
package cz.o2.o2tv.core.models.etn

data class ChannelLockItem(
        val key: String,
        val name: String,
        val logo: String?,
        val locked: Boolean,
        val adult: Boolean,
        val weight: Int
)
