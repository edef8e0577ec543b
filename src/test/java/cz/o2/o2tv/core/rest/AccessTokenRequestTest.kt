package cz.o2.o2tv.core.rest

import cz.o2.o2tv.config.AppPreferences
import cz.o2.o2tv.config.DeviceInfo
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.rest.common.exceptions.IncorrectCredentialsException
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest
import cz.o2.o2tv.stub.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The password grant against the stand-in OAuth server: tokens are stored, a wrong password is refused. */
@RunWith(RobolectricTestRunner::class)
class AccessTokenRequestTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        val context = RuntimeEnvironment.getApplication()
        AppPreferences.init(context)
        DeviceInfo.INSTANCE.init(context)
        UserSessionStore.initPreferences(context)
        val url = server.baseUrl()
        ApiClient.init(context, ApiClient.Configuration(url, url, url, url, "client", "secret", "platform", url, "key"))
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun passwordGrantStoresTokensAndWrongPasswordIsRefused() {
        try {
            GetAccessTokenRequest("jan", "wrong").execute()
            throw AssertionError("a wrong password was accepted")
        } catch (expected: IncorrectCredentialsException) {
        }
        assertFalse(UserSessionStore.isLoggedIn())

        assertEquals(200, GetAccessTokenRequest("jan", "heslo123").execute().code())
        ShadowLooper.idleMainLooper()
        assertTrue(UserSessionStore.isLoggedIn())
        assertNotNull(UserSessionStore.accessToken)
    }
}
