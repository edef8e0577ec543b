/*
 * User channel number lists: string keys mapping to maps of Int values, null when absent.
 */
package cz.o2.o2tv.core.rest.nangu.responses

import androidx.annotation.Keep


@Keep
data class UserChannelNumbersListsResponse(val listUserChannelNumbers: Map<String, Map<String, Int>>? = null)
