/*
 * Builds an OkHttpClient that validates server certificates with the platform's default X509 trust
 * manager, through an explicit TLS SSLContext, and sets 30-second read, write and connect
 * timeouts. createClient sits in the companion object, and each call builds a new client.
 */
package cz.pelvalin.o2.o2tv.player.q

import okhttp3.OkHttpClient
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class InsecureHttp {
    companion object Factory {

        fun createClient(): OkHttpClient {
            // Use the platform's default trust manager to validate certificate chains
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Passing a null KeyStore makes the factory load the system's default trust store.
            trustManagerFactory.init(null as KeyStore?)
            // first throws NoSuchElementException if the factory offers no X509TrustManager. The
            // same instance is installed in the SSLContext and passed to OkHttp below.
            val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val trustManagers = arrayOf<TrustManager>(trustManager)

            // Install the default trust manager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagers, SecureRandom())

            // Create an ssl socket factory with the default trust manager
            val sslSocketFactory = sslContext.socketFactory

            val builder = OkHttpClient.Builder()
            // All three timeouts are 30000 ms, which is 30 seconds each.
            builder.readTimeout(30000L, TimeUnit.MILLISECONDS)
            builder.writeTimeout(30000L, TimeUnit.MILLISECONDS)
            builder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
            // OkHttp takes the trust manager together with the socket factory, and both come from
            // the same SSLContext setup above.
            builder.sslSocketFactory(sslSocketFactory, trustManager)
            return builder.build()
        }

        internal class AcceptAllTrustManager : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }

        internal class AcceptAllHostnameVerifier : HostnameVerifier {
            companion object {
                val instance = AcceptAllHostnameVerifier()
            }

            override fun verify(hostname: String?, session: SSLSession?) = true
        }
    }
}
