/*
 * EPG answer, with the programmes in the inherited result list.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.Program

@Keep
class EpgGroupedResponse(result: List<Program>? = null) : ListResponse<Program>(result)
