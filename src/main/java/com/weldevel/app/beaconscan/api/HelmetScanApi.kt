/*
 * Declares two Retrofit calls for helmet scanning, each returning an RxJava Single. The service is
 * built from the base URL and HTTP client that ApiConfig supplies for a context, and Gson converts
 * request and response bodies.
 */
package com.weldevel.app.beaconscan.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.weldevel.app.ApiConfig
import io.reactivex.Single
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * A [Retrofit] interface for the helmet scan endpoints.
 */
interface HelmetScanApi {

    /**
     * The caller supplies the whole relative path, and because it is marked encoded it is inserted
     * as given, so any slashes in it are kept.
     */
    @POST("{path}")
    fun scanDump(
        @Path("path", encoded = true) path: String,
        @Body request: HelmetDumpScanRequest,
        @Header("token") token: String
    ): Single<HelmetScanResult>

    /**
     * The leading slash resolves this path against the host root of the base URL.
     */
    @GET("/helmets/get_bike_mapped_helmet/{bookingId}")
    fun getBikeMappedHelmet(@Path("bookingId") bookingId: String): Single<HelmetMappingResult>

    companion object {
        fun create(context: Context): HelmetScanApi = Retrofit.Builder()
        .baseUrl(ApiConfig.get(context).buildUrl())
        .client(ApiConfig.get(context).buildClient())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().create()
            )
        )
        .build()
        .create(HelmetScanApi::class.java)
    }
}
