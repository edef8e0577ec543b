package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

/**
 * A unity response whose items stand under "result".
 */
@Keep
open class ListResponse<T>(val result: List<T>? = null)
