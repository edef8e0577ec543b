package cz.o2.o2tv.core.services

import cz.o2.o2tv.Screens
import cz.o2.o2tv.StandIn
import cz.o2.o2tv.core.database.AppDatabase
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The EPG sync fills the database with the stand-in's channels and the programmes of the day window. */
@RunWith(RobolectricTestRunner::class)
class EpgSyncTest {
    @Test
    fun syncStoresChannelsAndProgrammes() {
        val server = StandIn.start()
        try {
            GetAccessTokenRequest("jan", "heslo123").execute()
            // Started as the main screen starts it; the service works on its own thread.
            Robolectric.buildService(UpdateEpgService::class.java).create().startCommand(0, 1)

            val database = AppDatabase.get(RuntimeEnvironment.getApplication())
            // Room refuses the main thread, so the test reads on another one too.
            assertTrue(Screens.waitFor { Screens.onWorkerThread { UpdateEpgService.UpdatePrefs.lastSuccessfulUpdate } > 0 })
            val channels = Screens.onWorkerThread { database.channelDao().allChannels }
            assertEquals(6, channels.size)
            val now = System.currentTimeMillis()
            val day = 24 * 3600 * 1000L
            val programmes = Screens.onWorkerThread {
                database.programDao().getProgramsInRangeForChannels(channels.map { it.channelKey }, now - 7 * day, now + 8 * day)
            }
            assertTrue(programmes.any { it.start < now - day } && programmes.any { it.start > now + day })
        } finally {
            server.stop()
        }
    }
}
