package cz.o2.o2tv

import android.content.Context
import cz.o2.o2tv.app.MainApplication
import cz.o2.o2tv.stub.BackendServer
import org.robolectric.RuntimeEnvironment

/** Starts the stand-in backend and points the app's URL settings at it, as a user's settings would. */
object StandIn {
    fun start(): BackendServer {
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
}
