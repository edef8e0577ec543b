package cz.o2.o2tv

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.ShadowJobScheduler

/**
 * Robolectric's job scheduler drops the work items that JobIntentService enqueues: this one keeps them, and
 * [run] hands each to its service's onHandleWork on a worker thread, as the system's job would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class JobWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        queue.add(job to work)
        return super.enqueue(job, work)
    }

    companion object {
        private val queue = mutableListOf<Pair<JobInfo, JobWorkItem>>()

        @Resetter
        @JvmStatic
        fun reset() = queue.clear()

        /** Runs the enqueued work, and the work that it enqueues, until none is left; returns the services' class names. */
        fun run(): List<String> {
            val ran = mutableListOf<String>()
            val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            while (queue.isNotEmpty()) {
                val (job, work) = queue.removeAt(0)
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(job.service.className) as Class<Service>
                val service = Robolectric.buildService(type).create().get()
                Screens.onWorkerThread { handle.invoke(service, work.intent) }
                ran.add(job.service.className)
            }
            return ran
        }
    }
}
