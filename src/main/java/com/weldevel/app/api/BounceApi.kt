/*
 * Declares the main backend's Retrofit calls and builds the client for them. A request passes, in
 * order, through the app headers, the token header, the error reporter and the caller's
 * interceptor before going out, so the error reporter sees every reply the caller's interceptor
 * passes back. Failed replies and lost connections go to the given ErrorHandler while the call
 * itself still fails for its subscriber. getHeaders gives callers outside Retrofit the app's token
 * headers.
 */
package com.weldevel.app.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.ApiConfig
import com.weldevel.app.controller.ApiControllerHolder
import com.google.gson.JsonObject
import com.weldevel.app.api.model.BookBikeResponse
import com.weldevel.app.api.model.EstimateResult
import com.weldevel.app.api.model.PenaltiesResult
import com.weldevel.app.api.model.ZoneResult
import com.google.gson.JsonParser
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The app's main backend. */
interface BounceApi {

    /** The user's penalties not yet paid. */
    @GET("/api/app/penalties")
    fun getPenalties(@Query("user_id") userId: String): Observable<PenaltiesResult>

    /** A zone's outline, as an encoded polyline. */
    @GET("/api/app/zone")
    fun zone(@Query("zone_id") zoneId: String): Observable<ZoneResult>

    /** The ride's estimate from the bike to the destination. */
    @GET("/api/app/estimate")
    fun estimate(
        @Query("bike_id") bikeId: Int,
        @Query("dest_lat") destinationLat: Double,
        @Query("dest_lng") destinationLng: Double
    ): Observable<EstimateResult>

    /** Books the bike for a ride to the destination; the reply's status tells whether it was booked. */
    @POST("/api/app/book_bike")
    fun bookBike(
        @Query("bike_id") bikeId: Int,
        @Query("dest_lat") destinationLat: Double,
        @Query("dest_lng") destinationLng: Double
    ): Observable<BookBikeResponse>

    /** Cancels a booking before its ride starts. */
    @POST("/api/app/cancel_booking")
    fun cancelBooking(@Query("booking_id") bookingId: Int, @Query("reason") reason: String?): Observable<JsonObject>

    /** Sends the rider's rating of a finished trip and the tags picked with it. */
    @POST("/api/rating_submit")
    fun submitFeedback(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<JsonObject>

    companion object {
        fun create(
            context: Context, baseUrl: String, appToken: String, permanentToken: String,
            errorHandler: ErrorHandler, interceptor: Interceptor
        ): BounceApi {
            // Numbers the server sends as strings, blank strings or null are read by
            // DoubleTypeAdapter and LongTypeAdapter instead of failing the whole reply.
            val gson = GsonBuilder()
                .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .create()
            // Passed to httpClient as its middle interceptor, so the token is set after the app
            // headers and before the reply is checked for errors.
            val client = httpClient(context, appToken, errorHandler, Interceptor { chain ->
                val request = chain.request().newBuilder()
                // An empty permanent token sends no token header at all.
                if (permanentToken.isNotEmpty()) request.header("token", permanentToken)
                chain.proceed(request.build())
            }).addInterceptor(interceptor).build()
            return Retrofit.Builder()
                .baseUrl(ApiConfig.url(baseUrl))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(BounceApi::class.java)
        }

        /** Hands a failed call to [errorHandler]: the server's error reply, no connection, or anything else. */
        private fun reportErrors(chain: Interceptor.Chain, errorHandler: ErrorHandler): okhttp3.Response {
            // Connection failures, timeouts included, are reported and rethrown, so the subscriber
            // still gets the IOException.
            val response = try {
                chain.proceed(chain.request())
            } catch (e: IOException) {
                errorHandler.connectError()
                throw e
            }
            // Non-2xx replies are reported but still returned, so Retrofit's usual error path
            // reaches the subscriber as well.
            if (!response.isSuccessful) {
                // peekBody reads a copy of the whole body, leaving the original readable for
                // Retrofit.
                val body = response.peekBody(Long.MAX_VALUE).string()
                // A body that isn't a JSON object counts as an unknown error; otherwise msg comes
                // from the body, falling back to the HTTP reason phrase. A 401 on the zone call
                // with body {"msg":"Session expired"} reports code 401, that message and the path
                // /api/app/zone.
                val json = runCatching { JSONObject(body) }.getOrNull()
                if (json == null) errorHandler.unknownError()
                else errorHandler.error(response.code, json.optString("msg", response.message), chain.request().url.encodedPath,
                    runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull(), json)
            }
            return response
        }

        /** The app headers every backend call carries, for callers outside this client (Flutter, React Native). */
        fun getHeaders(): Map<String, String> {
            // Only AppToken and the stored token, not the version and client headers httpClient
            // adds.
            val headers = HashMap<String, String>()
            headers["AppToken"] = ApiControllerHolder.appToken()
            // The token header is left out when no token is stored or it is empty, as in create.
            Prefs.getString("PERMANT_TOKEN", null)?.takeIf { it.isNotEmpty() }?.let { headers["token"] = it }
            return headers
        }

        /** A client that sends the app headers and the given interceptor's, and hands failed replies to [errorHandler]. */
        fun httpClient(context: Context, appToken: String, errorHandler: ErrorHandler, interceptor: Interceptor): OkHttpClient.Builder {
            // Returns the builder unbuilt so create can add more interceptors after these.
            return OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(Interceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("AppToken", appToken)
                            .header("X-Bounce-Ver", "337")
                            .header("X-Bounce-Client", "android")
                            .build()
                    )
                })
                .addInterceptor(interceptor)
                .addInterceptor(Interceptor { chain -> reportErrors(chain, errorHandler) })
        }
    }
}
