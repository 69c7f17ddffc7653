/*
 * Builds a Retrofit client for one POST that asks the backend for a Razorpay order id for a given
 * amount, returning the reply as an RxJava Observable. create gets its OkHttp client from
 * httpClient, which adds two application interceptors and then a network interceptor. The
 * application interceptors stamp token, client and session headers onto every request, and the
 * network interceptor logs the body of any non-2xx response. The permanent token is read from
 * preferences once per create call, so a later change to it reaches only clients created
 * afterwards.
 */
package com.weldevel.app.payments

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.weldevel.app.ApiConfig
import com.weldevel.app.payments.model.RazorpayOrderIdResponse
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface PaymentApi {

    @POST("api/app/razorpay_orderid")
    fun getRazorpayOrderId(
        @Body body: @JvmSuppressWildcards Map<String, Any>
    ): Observable<RazorpayOrderIdResponse>

    companion object {

        fun create(baseUrl: String, appToken: String, context: Context): PaymentApi {
            val client = httpClient(appToken, Prefs.getString("PERMANT_TOKEN", ""), context).build()
            val builder = Retrofit.Builder()
                .baseUrl("$baseUrl/")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            return builder.build().create(PaymentApi::class.java)
        }

        private fun httpClient(
            appToken: String,
            token: String,
            context: Context
        ): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
            builder.readTimeout(30, TimeUnit.SECONDS)
            builder.connectTimeout(30, TimeUnit.SECONDS)

            // header() replaces any existing value with the same name instead of adding a second
            // one; method and body pass through unchanged.
            builder.addInterceptor(Interceptor { chain ->
                val original = chain.request()
                val request =
                    original.newBuilder()
                        .header("AppToken", appToken)
                        .header("token", token)
                        .method(original.method, original.body)
                        .build()
                chain.proceed(request)
            })

            // Unlike the tokens, sessionId is looked up from ApiConfig on each request, so it
            // reflects the session at send time.
            builder.addInterceptor(Interceptor { chain ->
                val original = chain.request()
                val request =
                    original.newBuilder()
                        .header("X-Bounce-Ver", "88")
                        .header("X-Bounce-Client", "android")
                        .header("sessionId", ApiConfig.get(context).sessionId)
                        .method(original.method, original.body)
                        .build()
                chain.proceed(request)
            })

            // Added as a network interceptor, so it sees the server's actual response after both
            // application interceptors have set their headers.
            builder.addNetworkInterceptor(ErrorLoggingInterceptor)
            return builder
        }

        /*
        When API returns an error (!=2xx), this interceptor is used to log the error message
         */
        private object ErrorLoggingInterceptor : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                val response = chain.proceed(request)
                val gson = Gson()
                if (!response.isSuccessful) {
                    try {
                        // peekBody copies the body without consuming it, so Retrofit's converter
                        // can still read the returned response; Long.MAX_VALUE lifts the size
                        // limit on the copy.
                        val responseBody = response.peekBody(Long.MAX_VALUE).string()
                        Log.d("APIError", "responseBody: $responseBody")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                return response
            }
        }
    }
}
