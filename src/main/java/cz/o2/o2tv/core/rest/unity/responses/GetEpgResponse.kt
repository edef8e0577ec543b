/*
 * Wraps one paged list of EpgItem entries in its epg field.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.etn.EpgItem

@Keep
data class GetEpgResponse(
    val epg: ItemsPagedResponse<EpgItem>
) {
}
