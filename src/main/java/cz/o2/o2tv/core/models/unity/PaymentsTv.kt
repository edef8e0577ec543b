/*
 * Gson-mapped payload whose "result" key holds a list of untyped values.
 */
package cz.o2.o2tv.core.models.unity

import com.google.gson.annotations.SerializedName

data class PaymentsTv(
    @SerializedName("result")
    val result: List<Any>
)
