/*
 * Declares the legacy Retrofit endpoints and builds their clients. ApiService.create() and
 * ApiServiceInteractor.create() both go through retrofit(), which builds a new Retrofit and
 * OkHttpClient on every call. It sends to the legacy base URL, parses JSON with Gson and posts
 * callbacks to the main thread. The HttpClientFactory interceptor stamps every request with the
 * stored app token, the client headers and, when a permanent token is stored, the user token.
 * Endpoints that also take these as parameters therefore end up with the interceptor's values.
 */
package com.weldevel.app.controller

import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.ApiConfig
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.weldevel.app.models.Rating.RatingSubmit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/** The legacy user API. */
interface ApiService {

    /**
     * OkHttp's header() replaces headers of the same name, so the interceptor overwrites the
     * AppToken passed here, and also the token once a permanent token is stored.
     */
    @POST("update_fcm_token")
    fun UpdateFcmToken(
        @Header("AppToken") appToken: String,
        @Header("token") token: String,
        @QueryMap query: Map<String, String>,
        @Body body: Map<String, String>
    ): Call<ResponseBody>

    /** Applies a coupon to a long-ride booking; the reply's result.data says whether it applied, and why. */
    @POST("applycoupon_code")
    fun ApplyCoupon(@QueryMap map: Map<String, String>): Call<JsonObject>

    /** The user's initial data: dues, wallet and Paytm balances under result.data. */
    @GET("initialLoad")
    fun getIntialLoad(
        @Header("AppToken") appToken: String,
        @Header("token") token: String,
        @HeaderMap headers: Map<String, String>
    ): Call<JsonObject>

    /** Rates a finished trip. */
    @POST("rating_submit")
    fun ratingSubmit(
        @Header("AppToken") appToken: String,
        @Header("token") token: String,
        @QueryMap query: Map<String, String>,
        @Body body: Map<String, @JvmSuppressWildcards Any?>
    ): Call<RatingSubmit>

    /** Acknowledges a push to the server. */
    interface ApiServiceInteractor {
        // Built by the same retrofit(), so the interceptor's headers are added to the headers
        // callers pass.
        @POST("notification_ack")
        fun NotificationAcknowledgment(
            @HeaderMap headers: Map<String, String>,
            @Header("token") token: String,
            @QueryMap query: Map<String, String>,
            @Body body: Map<String, String>
        ): Call<JsonObject>

        companion object {
            fun create(): ApiServiceInteractor = retrofit().create(ApiServiceInteractor::class.java)
        }
    }

    /** Builds the clients of the legacy API: app token, version and, once signed in, the user token. */
    class HttpClientFactory {
        companion object {
            /**
             * Returns a fresh builder each time, so a caller can add to it without changing other
             * clients.
             */
            @JvmStatic
            fun create(): OkHttpClient.Builder = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                        .header("AppToken", ApiControllerHolder.appToken())
                        .header("X-Bounce-Ver", "337")
                        .header("X-Bounce-Client", "android")
                    // Without a stored PERMANT_TOKEN no token header is added here, and one passed
                    // by the caller stays as given.
                    Prefs.getString("PERMANT_TOKEN", null)?.let { request.header("token", it) }
                    chain.proceed(request.build())
                }
        }
    }

    companion object {
        @JvmField
        val httpClientFactory = HttpClientFactory()

        fun create(): ApiService = retrofit().create(ApiService::class.java)

        /**
         * Each call builds a new client and Retrofit; nothing here caches them.
         */
        internal fun retrofit(): Retrofit = Retrofit.Builder()
            .baseUrl(ApiConfig.url("https://scooters.example/api/"))
            .client(HttpClientFactory.create().build())
            .callbackExecutor(mainThread)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        /** Callbacks come on the main thread, where the screens that make these calls update their views. */
        @JvmField
        val mainThread = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
