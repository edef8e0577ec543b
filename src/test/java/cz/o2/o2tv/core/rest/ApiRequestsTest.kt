/*
 * Tests the REST requests directly against a local BackendServer, with a server started before
 * each test and stopped after it, and without any UI. Tests log in with GetAccessTokenRequest for
 * user "jan". They then check what UserSessionStore holds or what a request returns. assertThrows
 * accepts the given exception type or any subclass of it.
 */
package cz.o2.o2tv.core.rest

import cz.o2.o2tv.StandIn
import cz.o2.o2tv.core.models.UserSessionStore
import cz.o2.o2tv.core.rest.common.exceptions.ApiException
import cz.o2.o2tv.core.rest.common.exceptions.IncorrectCredentialsException
import cz.o2.o2tv.core.rest.common.exceptions.PurchasePinInvalidException
import cz.o2.o2tv.core.rest.nangu.requests.VerifyPurchasePinRequest
import cz.o2.o2tv.core.rest.oauth.requests.GetAccessTokenRequest
import cz.o2.o2tv.stub.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The REST layer against the stand-in backend: the login grant, the session refresh and the nangu error mapping. */
@RunWith(RobolectricTestRunner::class)
class ApiRequestsTest {
    /**
     * Set in setUp before each test.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = StandIn.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Passes only when the block throws an instance of type. Another exception fails with that
     * exception in the message, and no exception fails with an AssertionError.
     */
    private fun <T> assertThrows(type: Class<T>, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            assertTrue("got $e", type.isInstance(e))
            return
        }
        throw AssertionError("nothing thrown, expected ${type.simpleName}")
    }

    @Test
    fun passwordGrantStoresTokensAndWrongPasswordIsRefused() {
        assertThrows(IncorrectCredentialsException::class.java) { GetAccessTokenRequest("jan", "wrong").execute() }
        // A refused login leaves the app signed out.
        assertFalse(UserSessionStore.isLoggedIn())

        assertEquals(200, GetAccessTokenRequest("jan", "heslo123").execute().code())
        // Queued main-looper work runs before the login state is read.
        ShadowLooper.idleMainLooper()
        assertTrue(UserSessionStore.isLoggedIn())
    }

    @Test
    fun sessionRefreshStoresSubscriptionAndSignedChannelLists() {
        // Refreshing without a session fails with ApiException or a subclass of it.
        assertThrows(ApiException::class.java) { UserSessionStore.refreshConfigurations() }

        GetAccessTokenRequest("jan", "heslo123").execute()
        UserSessionStore.refreshConfigurations()
        // After login, the refresh stores the subscription "SUB1001" and non-empty channel lists.
        assertEquals("SUB1001", UserSessionStore.subscribedConfiguration?.subscription)
        assertTrue(UserSessionStore.liveChannels!!.isNotEmpty())
        assertTrue(UserSessionStore.encodedChannels!!.isNotEmpty())
    }

    @Test
    fun purchasePinIsCheckedByTheServer() {
        GetAccessTokenRequest("jan", "heslo123").execute()
        // The server refuses "0000", mapped to PurchasePinInvalidException, and accepts "4321"
        // with 200.
        assertThrows(PurchasePinInvalidException::class.java) { VerifyPurchasePinRequest("0000").execute() }
        assertEquals(200, VerifyPurchasePinRequest("4321").execute().code())
    }
}
