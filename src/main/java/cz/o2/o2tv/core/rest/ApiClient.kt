/*
 * Holds the app's REST service clients in one singleton, created together by init from a
 * Configuration. init must run before any lateinit property is read, or Kotlin throws
 * UninitializedPropertyAccessException. Each service is built by ApiServiceBuilder from a base URL
 * plus its own interceptors. The Unity, Nangu, Mediator and ProgramTips services share one disk
 * cache in the app cache directory, while Setup and OAuth get none.
 */
package cz.o2.o2tv.core.rest

import android.content.Context
import androidx.annotation.Keep
import cz.o2.o2tv.core.rest.builder.ApiServiceBuilder
import cz.o2.o2tv.core.rest.mediator.MediatorApi
import cz.o2.o2tv.core.rest.mediator.headers.AppHeaders
import cz.o2.o2tv.core.rest.nangu.NanguApi
import cz.o2.o2tv.core.rest.interceptors.CacheMaxAgeInterceptor
import cz.o2.o2tv.core.rest.interceptors.DeviceHeaders
import cz.o2.o2tv.core.rest.interceptors.ForceNetworkInterceptor
import cz.o2.o2tv.core.rest.headers.ContentTypeHeaders
import cz.o2.o2tv.core.rest.oauth.OAuthApi
import cz.o2.o2tv.core.rest.programtips.ProgramTipsApi
import cz.o2.o2tv.core.rest.api.SetupApi
import cz.o2.o2tv.core.rest.api.UnityApi
import cz.o2.o2tv.core.rest.headers2.DefaultHeaders
import cz.o2.o2tv.config.AppPreferences
import okhttp3.Cache
import okhttp3.logging.HttpLoggingInterceptor

object ApiClient {

    lateinit var unityApi: UnityApi
    lateinit var nanguApi: NanguApi
    lateinit var mediatorApi: MediatorApi
    lateinit var unityConfigApi: SetupApi
    lateinit var language: String
    lateinit var configuration: Configuration
    lateinit var oAuthApi: OAuthApi
    lateinit var programTipsApi: ProgramTipsApi

    private lateinit var cache: Cache

    /**
     * Sizes in bytes: for example, MEDIUM is 10 * 1024 * 1024 = 10,485,760.
     */
    enum class CacheSize(val size: Long) {
        SMALL(5 * 1024 * 1024),
        MEDIUM(10 * 1024 * 1024),
        LARGE(20 * 1024 * 1024)
    }

    @Keep
    data class Configuration(
        val nanguApiUrl: String,
        val unityApiUrl: String,
        val programTipsApiUrl: String,
        val oauthApiUrl: String,
        val oauthClientId: String,
        val oauthClientSecret: String,
        val oauthPlatformId: String,
        val mediatorApiUrl: String,
        val ottPaymentSharedSecret: String,
    )

    /**
     * Calling init again reassigns every property and builds a new Cache on the same directory.
     */
    fun init(context: Context, configuration: Configuration) {
        this.configuration = configuration
        /**
         * The services that call setCache all receive this single instance, so they share the
         * MEDIUM size limit.
         */
        cache = Cache(context.cacheDir, CacheSize.MEDIUM.size)

        //Setup API
        unityConfigApi = ApiServiceBuilder<SetupApi>(AppPreferences.UrlConfig.setupBaseUri).apply {
            // The base URL comes from AppPreferences, not from configuration, and no log level or
            // cache is set here.
            addInterceptor(DefaultHeaders(""))
        }.create(SetupApi::class.java)

        //Unity API
        unityApi = ApiServiceBuilder<UnityApi>(configuration.unityApiUrl).apply {
            addInterceptor(DefaultHeaders(""))
            setLogLevel(HttpLoggingInterceptor.Level.HEADERS)
            setCache(cache)
        }.create(UnityApi::class.java)

        //NanguApi
        nanguApi = ApiServiceBuilder<NanguApi>(configuration.nanguApiUrl).apply {
            addInterceptor(DeviceHeaders.INSTANCE)
            addInterceptor(ForceNetworkInterceptor())
            addNetworkInterceptor(CacheMaxAgeInterceptor(20), false)
            setLogLevel(HttpLoggingInterceptor.Level.HEADERS)
            setCache(cache)
        }.create(NanguApi::class.java)

        //MediatorApi
        mediatorApi = ApiServiceBuilder<MediatorApi>(configuration.mediatorApiUrl).apply {
            addInterceptor(AppHeaders.instance)
            setLogLevel(HttpLoggingInterceptor.Level.HEADERS)
            setCache(cache)
        }.create(MediatorApi::class.java)

        //OAuthApi
        oAuthApi = ApiServiceBuilder<OAuthApi>(configuration.oauthApiUrl).apply {
            // No setCache call, so OAuth responses are never stored in the shared cache.
            addInterceptor(ContentTypeHeaders.INSTANCE)
            setLogLevel(HttpLoggingInterceptor.Level.HEADERS)
        }.create(OAuthApi::class.java)

        // ProgramTipsApi
        programTipsApi = ApiServiceBuilder<ProgramTipsApi>(configuration.programTipsApiUrl).apply {
            // Fully qualified because the imported name DefaultHeaders already refers to the
            // headers2 class.
            addInterceptor(cz.o2.o2tv.core.rest.defaultheaders.DefaultHeaders.INSTANCE)
            setLogLevel(HttpLoggingInterceptor.Level.HEADERS)
            setCache(cache)
        }.create(ProgramTipsApi::class.java)

        /**
         * Set last, to a fixed value that does not depend on configuration.
         */
        language = "cze"
    }
}
