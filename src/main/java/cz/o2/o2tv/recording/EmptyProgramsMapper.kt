/*
 * Maps any PVR program resource, even a null one, to a successful empty program list, so nothing
 * bound to it ever shows subprograms.
 */
package cz.o2.o2tv.recording

import androidx.arch.core.util.Function
import cz.o2.o2tv.core.models.nangu.PvrProgram
import cz.o2.o2tv.core.models.unity.Program
import cz.o2.o2tv.config.Resource

object EmptyProgramsMapper : Function<Resource<PvrProgram>, Resource<List<Program>>> {
    override fun apply(input: Resource<PvrProgram>?): Resource<List<Program>> {
        return Resource.success(listOf())
    }
}
