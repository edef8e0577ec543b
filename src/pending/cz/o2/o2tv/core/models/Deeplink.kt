/*
 * Builds a serializable deeplink from an intent. It takes the URI from the intent's data or,
 * failing that, from a "link" extra, and accepts only three schemes.
 */
package cz.o2.o2tv.core.models

import android.content.Intent
import android.net.Uri
import java.io.Serializable

class Deeplink private constructor(val schema: String, val path: String, val queryMap: Map<String, String>) : Serializable {
    companion object {
        /**
         * Null parameter values are skipped, and for a repeated name the first value is kept.
         */
        private fun getQueryParamsMap(uri: Uri): Map<String, String> {
            val map = HashMap<String, String>()
            val queryParameterNames = uri.queryParameterNames
            for (name in queryParameterNames) {
                uri.getQueryParameter(name)?.let { map[name] = it }
            }
            return map
        }

        fun fromIntent(intent: Intent): Deeplink? {
            var uri: Uri? = intent.data
            // The data URI takes priority, and the extra is read only when it is absent.
            if (uri == null) {
                val extras = intent.extras
                if (extras != null) {
                    val linkStr = extras["link"]
                    uri = if (linkStr == null) {
                        null
                    } else try {
                        // If parsing throws, the result is no deeplink.
                        Uri.parse(linkStr as? String)
                    } catch (ex: Exception) {
                        null
                    }
                }
            }
            val scheme = uri?.scheme
            return if (uri == null || scheme == null) {
                null
            } else {
                // Any other scheme, such as http, yields no deeplink.
                if (scheme != "o2tvsk" && scheme != "o2tv" && scheme != "https") {
                    null
                } else {
                    // A URI without a path also makes the whole function return null.
                    Deeplink(uri.scheme!!, uri.path ?: return null, getQueryParamsMap(uri))
                }
            }
        }
    }
}
