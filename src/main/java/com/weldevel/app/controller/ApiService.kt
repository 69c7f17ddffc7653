package com.weldevel.app.controller

import com.weldevel.app.ApiConfig
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** The legacy user API. */
interface ApiService {

    @POST("/api/update_fcm_token")
    fun UpdateFcmToken(
        @Header("AppToken") appToken: String,
        @Header("token") token: String,
        @QueryMap query: Map<String, String>,
        @Body body: Map<String, String>
    ): Call<ResponseBody>

    companion object {
        fun create(): ApiService = Retrofit.Builder()
            .baseUrl("https://scooters.example/")
            .client(OkHttpClient.Builder().addInterceptor { it.proceed(ApiConfig.redirect(it.request())) }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
