/*
 * Declares the Retrofit call for the Paytm wallet balance and builds a client for it. Gson turns
 * the reply into a PaytmWalletResponse, and the RxJava 2 adapter returns it as an Observable.
 */
package com.weldevel.app.paymentMethods.api

import com.weldevel.app.ApiConfig
import com.weldevel.app.paymentMethods.data.PaytmWalletResponse
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Query

/** The user's Paytm wallet, through the wallet server. */
interface WalletInterface {
    /**
     * The path is relative to the base URL. Both tokens go as headers, and every entry of location
     * is added as a header too.
     */
    @GET("paytm/balance")
    fun getPaytmBalance(
        @Header("AppToken") appToken: String,
        @Header("token") token: String,
        @Query("time_stamp") timeStamp: String,
        @HeaderMap location: Map<String, String>
    ): Observable<PaytmWalletResponse>

    companion object {
        // Builds a new Retrofit instance on every call. Retrofit needs the base URL to end with a
        // slash to resolve the relative path.
        fun create(): WalletInterface = Retrofit.Builder()
            .baseUrl(ApiConfig.url("https://wallet.rides.example/api/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(WalletInterface::class.java)
    }
}
