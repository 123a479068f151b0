/*
 * Builds Retrofit services for two backends, the main API at AppParams.URL and the geo API at
 * AppParams.GEO_URL. Both get their OkHttpClient from createOkHttpClient, so they share one disk
 * cache and the same TLS and timeout settings. They differ only in base URL and Gson setup: the
 * geo converter adds a custom distance-matrix parser. makeGson builds a separate snake_case Gson.
 */
package com.veltalix.demorestaurant.data.network

import android.content.Context
import com.veltalix.demorestaurant.AppParams
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.veltalix.demorestaurant.data.network.deserializators.DistanceMatrixDeserializer
import com.veltalix.demorestaurant.data.network.interfaces.ClientApi
import com.veltalix.demorestaurant.data.network.interfaces.ClientGeoApi
import com.veltalix.demorestaurant.data.network.response.geo.DistanceMatrixResponse
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceFactory {
    // The one Cache on the response cache directory, which both clients use: OkHttp's Cache needs
    // its directory to itself.
    private var cache: Cache? = null

    /**
     * Each call builds a new OkHttpClient and Retrofit; only the disk cache carries over. Retrofit
     * tries call adapters in the order added, so Deferred return types go to the coroutine adapter
     * and RxJava2 types to the second one.
     */
    fun makeService(
        isDebug: Boolean,
        context: Context
    ): ClientApi {
        val client = createOkHttpClient(makeLoggingInterceptor(isDebug), context)
        val retrofit = Retrofit.Builder()
            .baseUrl(AppParams.URL)
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .build()
        return retrofit.create(ClientApi::class.java)
    }

    fun makeGeoService(
        isDebug: Boolean,
        context: Context
    ): ClientGeoApi {
        val client = createOkHttpClient(makeLoggingInterceptor(isDebug), context)
        val retrofit = Retrofit.Builder()
            // Retrofit needs a base URL that ends in "/"
            .baseUrl(AppParams.GEO_URL + "/")
            .client(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(buildGsonConverterFactory())
            .build()
        return retrofit.create(ClientGeoApi::class.java)
    }

    private fun buildGsonConverterFactory(): GsonConverterFactory {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapter(
            DistanceMatrixResponse::class.java,
            DistanceMatrixDeserializer()
        )
        gsonBuilder.setLenient()
        return GsonConverterFactory.create(gsonBuilder.create())
    }

    /**
     * Synchronized so two clients built at once can't both find no cache and open two Cache
     * objects on the same directory.
     */
    @Synchronized
    private fun createOkHttpClient(
        httpLoggingInterceptor: HttpLoggingInterceptor,
        context: Context
    ): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)

        // Only TLS 1.2 and these four suites are offered, so a server that supports none of them
        // fails the handshake.
        val okHttpSpec = ConnectionSpec
            .Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA
            )
            .build()

        builder.connectionSpecs(Collections.singletonList(okHttpSpec))
            .connectTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)

        // Reuses the stored cache while it points at the current cacheDir; otherwise opens a new
        // one capped at 10 * 1024 * 1024 = 10,485,760 bytes and keeps it for later calls.
        builder.cache(cache?.takeIf { it.directory == context.cacheDir }
            ?: Cache(context.cacheDir, 10 * 1024 * 1024).also { cache = it })

        return builder.build()
    }

    /**
     * Maps camelCase fields to snake_case keys, e.g. needProfile to need_profile; the quoted 'Z'
     * is matched as a literal letter, not parsed as a time zone.
     */
    fun makeGson(): Gson =
        GsonBuilder()
            .setLenient()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

    private fun makeLoggingInterceptor(isDebug: Boolean): HttpLoggingInterceptor {
        val logging =
            HttpLoggingInterceptor()
        // With NONE the interceptor stays in the chain but logs nothing.
        logging.level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        return logging
    }
}
