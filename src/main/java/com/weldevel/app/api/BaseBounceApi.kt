/*
 * Declares the dues-clearing call and builds a Retrofit client for it on demand, returning replies
 * as RxJava Observables of raw JSON.
 */
package com.weldevel.app.api

import com.google.gson.JsonObject
import com.weldevel.app.ApiConfig
import com.weldevel.app.controller.ApiService
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend calls that need no screen's error handling. */
interface BaseBounceApi {
    /** Clears the user's dues: from the wallet, or with the card payment given (payment_id, amount, method). */
    @POST("/api/app/clear_dues")
    fun clearDues(@Body payment: @JvmSuppressWildcards Map<String, Any>): Observable<JsonObject>

    companion object {
        // Each call builds a new client; the base URL goes through ApiConfig.url so the
        // system-property setting can redirect it, and Gson here has no lenient number adapters,
        // unlike BounceApi.
        fun create(): BaseBounceApi = Retrofit.Builder()
            .baseUrl(ApiConfig.url("https://appapi.rides.example/"))
            .client(ApiService.HttpClientFactory.create().build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(BaseBounceApi::class.java)
    }
}
