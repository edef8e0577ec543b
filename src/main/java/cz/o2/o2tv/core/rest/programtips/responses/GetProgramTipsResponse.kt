/*
 * Program tips answer carrying an optional list of tips.
 */
package cz.o2.o2tv.core.rest.programtips.responses

import androidx.annotation.Keep

import cz.o2.o2tv.core.models.langusta.ProgramTip

@Keep
data class GetProgramTipsResponse(val tips: List<ProgramTip>? = null)
