// Stand-in for Anko commons' bundleOf (org.jetbrains.anko, served by no registry).
package org.jetbrains.anko

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Puts pairs in a Bundle by type; arrays and Bundles throw, unlike Anko's.
 */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle = Bundle(params.size).apply {
    for ((key, value) in params) {
        when (value) {
            null -> putString(key, null)
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)
            is Serializable -> putSerializable(key, value)
            else -> throw IllegalArgumentException("Unsupported bundle value for \"$key\": ${value.javaClass.name}")
        }
    }
}
