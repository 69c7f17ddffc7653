/*
 * Retrofit endpoints for OTP sign-in: one requests an OTP, the other validates it with an
 * Authorization header. Both post a string map as the JSON body through Gson and return the raw
 * JsonObject. The companion builds the Retrofit instance on the URL from ApiConfig.url and the
 * shared HTTP client.
 */
package com.weldevel.app.interfaces

import com.google.gson.JsonObject
import com.weldevel.app.ApiConfig
import com.weldevel.app.controller.ApiService
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PaytmApiInterface {

    @POST("signin/otp")
    fun getpaytmotp(@Body map : Map<String, String>) : Call<JsonObject>

    @POST("signin/validate/otp")
    fun getValidateOtp(
        @Header("Authorization") token: String,
        @Body map : Map<String, String>
    ) : Call<JsonObject>

    companion object {

        // Built once, when the companion object is first accessed.
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.url("https://accounts.paytm.com"))
            .client(ApiService.HttpClientFactory.create().build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    }
}
