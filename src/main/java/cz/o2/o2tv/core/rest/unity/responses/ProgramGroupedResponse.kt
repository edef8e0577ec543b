/*
 * Grouped programme answer, whose inherited result list holds ChannelWithProgram items.
 */
package cz.o2.o2tv.core.rest.unity.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.unity.ChannelWithProgram

@Keep
class ProgramGroupedResponse(result: List<ChannelWithProgram>? = null) : ListResponse<ChannelWithProgram>(result)
