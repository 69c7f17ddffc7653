/*
 * Declares the older endpoints for coupons, SDK-based user verification and OTP login, all
 * returned as RxJava 2 Observables. create() builds a fresh client whose interceptor first copies
 * the shared headers from DorbeLiaApi.getCommonHeaders() and then adds an Authorization header.
 * The stored token therefore travels both as a plain token header and as a bearer value. Gson uses
 * the same Double and Long adapters as the main service.
 */
package com.weldevel.app.api

import com.google.gson.GsonBuilder
import com.weldevel.app.ApiConfig
import com.weldevel.app.payment.model.ApplyCouponResult
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LegacyApi {

    @POST("/api/applycoupon_code")
    fun applyCoupon(
        @Query("coupon_code") coupon_code: String?
    ): Observable<ApplyCouponResult>

    /**
     * Without a leading slash, this path is resolved under the base URL's path, whereas the paths
     * starting with a slash replace that path.
     */
    @POST("sdk_verify_user_v2")
    fun getVerifiedTrueCaller(
        @Query("verified_by") verifiedBy: String,
        @Query("signature") signature: String,
        @Query("signatureAlgorithm") signatureAlgorithm: String,
        @Query("mobile") mobile: String,
        @Query("payload") payload: String,
        @Query("referral_code_used") referral_code_used: String?,
        @Query("email") email: String?,
        @Query("token") token: String?,
        @Query("android_id") android_id: String
    ): Observable<VerifySdkResult>

    /**
     * Retrofit drops a query parameter whose value is null, so an absent referral code or token is
     * simply not sent.
     */
    @GET("/api/requestOTP")
    fun requestOTP(
        @Query("referral_code_used") referral_code_used: String?,
        @Query("token") token: String?,
        @Query("mobile") mobile: String,
        @Query("android_id") android_id: String
    ): Observable<RequestOtpResult>

    @POST("/api/verifyOTP")
    fun verifyOTP(
        @Query("otp") otp: String?,
        @Query("mobile") mobile: String,
        @Query("referral_code_used") referral_code_used: String?,
        @Query("email") email: String?,
        @Query("token") token: String?,
        @Query("android_id") android_id: String
    ): Observable<OtpVerificationResult>

    companion object {

        fun create(): LegacyApi {

            val gson = GsonBuilder()
                .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .create()

            val retrofit =  Retrofit.Builder()
                .baseUrl(ApiConfig.url("\thttps://citywheels-share.example/api/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient().build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

            return retrofit.create(LegacyApi::class.java)
        }


        private fun httpClient(): OkHttpClient.Builder {

            val httpClient = OkHttpClient.Builder()
            httpClient.readTimeout(30, TimeUnit.SECONDS)
            httpClient.connectTimeout(30, TimeUnit.SECONDS)
            // Adds the common headers plus a bearer token when one is stored
            httpClient.addInterceptor(Interceptor {
                // With a stored token of abc, the request carries token: abc from the common
                // headers and Authorization: Bearer abc from here.
                val token = Prefs.getString("PERMANT_TOKEN", null)

                var builder = DorbeLiaApi.getCommonHeaders(it.request())

                if(token!=null){
                    // addHeader appends rather than replaces, so an Authorization header already
                    // on the request is kept alongside this one.
                    builder.addHeader("Authorization", String.format("Bearer %s", token))
                }
                it.proceed(builder.build())
            })

            return httpClient
        }
    }
}
