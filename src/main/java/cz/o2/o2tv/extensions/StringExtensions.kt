package cz.o2.o2tv.extensions

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Formats [format] with the keys of [actions] and makes every key in the result clickable.
 * Clicking a key runs its action. Links are drawn white and without underline.
 * All links need to be specified in format parameter string.
 *
 * @param actions map links to functions executed on link click
 * @return Spannable with clickable segments, or null if format argument is null or a key is null
 */
fun String.Companion.createClickableSpannable(
    format: String?,
    actions: Map<String, () -> Unit>): Spannable? {
    format ?: return null
    if (actions.keys.any { it == null }) return null
    val actionLinks: Array<String> = actions.keys.toTypedArray()

    // Keys fill the placeholders in the map's iteration order, so %1$s receives the first key of
    // actions.keys.
    val result = SpannableString(String.format(format, *actionLinks))
    actionLinks.forEach { link ->
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                actions[link]?.invoke()
            }

            // White link text without underline
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.linkColor = Color.WHITE
            }
        }
        // Each key must occur in the formatted text; only its first occurrence is linked, even if
        // the same word also appears earlier as plain text.
        val indexOfLink = result.indexOf(link)
        result.setSpan(clickableSpan, indexOfLink, indexOfLink + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return result
}

/**
 * Returns the MD5 hash of this string as a hexadecimal number (leading zeros are not kept).
 */
fun String.getMD5Hash(): String {
    // Leading zero digits are dropped, e.g. a digest whose first byte is 0x0a yields 31 characters
    // starting with "a".
    return BigInteger(1, MessageDigest.getInstance("MD5").apply {
        update(toByteArray())
    }.digest()).toString(16)
}

/**
 * Replaces only the last match, e.g. "a.b.c".replaceLast(".", "-") gives "a.b-c"; without a match
 * the string is returned unchanged.
 */
fun String.replaceLast(substring: String, replacement: String): String {
    val index = lastIndexOf(substring)
    if (index == -1) return this

    val beginString = substring(0, index)
    val endString = substring(index + substring.length)

    return beginString + replacement + endString
}


/**
 * Same as String.substring(startIndex: Int, endIndex: Int), but catches IndexOutOfBoundsException
 * if the passed indices are invalid and returns the original string.
 */
fun String.safeSubstring(startIndex: Int, endIndex: Int): String {
    return try {
        this.substring(startIndex, endIndex)
    } catch (e: IndexOutOfBoundsException) {
        e.printStackTrace()
        return this
    }
}

/**
 * MD5 of the string as 32 lower-case hex digits (leading zeros kept), as [cz.o2.o2tv.config.HashUtils] computes it.
 */
fun String.md5Hex(): String = cz.o2.o2tv.config.HashUtils.INSTANCE.md5Hex(this)
