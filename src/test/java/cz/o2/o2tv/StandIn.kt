package cz.o2.o2tv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import cz.o2.o2tv.app.MainApplication
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest
import cz.o2.o2tv.core.services.UpdateEpgService
import cz.o2.o2tv.stub.BackendServer
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starts the stand-in backend and points the app's URL settings at it, as a user's settings would. */
object StandIn {
    fun start(): BackendServer {
        // Robolectric starts no manifest providers: WorkManager and the process lifecycle come up as on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cz.o2.o2tv.androidx-startup")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "cz.o2.o2tv.lifecycle-process")
        // Spinners report a selection as Android does: on layout, and only when it changed.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        val server = BackendServer.start(0)
        val url = server.baseUrl()
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("config-shared-preferences", Context.MODE_PRIVATE).edit().apply {
            listOf("setup", "unity", "nangu", "oauth", "ott-mediator", "program-tips", "image")
                .forEach { putString("key-$it-base-uri", url) }
        }.commit()
        MainApplication.initApiClient(app)
        return server
    }

    /** Logs a stand-in user in through the app's own token grant and session refresh (for jobs that start logged in). */
    fun login(user: String = "jan", password: String = "heslo123") {
        GetAccessTokenRequest(user, password).execute()
        UserSessionStore.refreshConfigurations()
        ShadowLooper.idleMainLooper()
    }

    /** Runs the EPG sync service the main screen starts, and lets the guide bind to it, as the system would. */
    fun epgService(): UpdateEpgService {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, UpdateEpgService::class.java)
        val service = Robolectric.buildService(UpdateEpgService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, UpdateEpgService::class.java), service.onBind(intent))
        service.onStartCommand(intent, 0, 1)
        return service
    }
}
