/*
 * Declares Retrofit calls to the Google Maps directions, place text search and geocoding
 * endpoints, returned as RxJava 2 Observables and parsed by plain Gson. The API key is passed as a
 * query parameter on every call rather than added by the client. create() builds a new client each
 * time, with 30-second read and connect timeouts.
 */
package com.weldevel.app.api

import com.weldevel.app.ApiConfig
import com.weldevel.app.api.model.GoogleMapsApiResponse
import com.weldevel.app.api.model.PlaceSearchResponse
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleMapsApi {

    /**
     * Every argument goes out as a query parameter, and origin and destination are sent as given,
     * so the caller formats them.
     */
    @GET("/maps/api/directions/json")
    fun getDirections(
        @Query("key") key: String,
        @Query("origin") origin: String,
        @Query("destination") destination: String,
        @Query("mode") mode: String,
        @Query("region") region: String
    ): Observable<GoogleMapsApiResponse>

    /** Places matching the typed text, near the given location ("lat,lng"). */
    @GET("/maps/api/place/textsearch/json")
    fun searchPlaces(
        @Query("key") key: String,
        @Query("query") query: String,
        @Query("location") location: String
    ): Observable<PlaceSearchResponse>

    /** The places at a position ("lat,lng"), nearest first, in the same shape as a search. */
    @GET("/maps/api/geocode/json")
    fun reverseGeocode(
        @Query("key") key: String,
        @Query("latlng") latlng: String
    ): Observable<PlaceSearchResponse>

    companion object {

        // Seconds, shared by the read and connect timeouts below.
        private var timeOut: Long = 30

        private fun httpClient(): OkHttpClient.Builder {

            val httpClient = OkHttpClient.Builder()
            httpClient.readTimeout(timeOut, TimeUnit.SECONDS)
            httpClient.connectTimeout(timeOut, TimeUnit.SECONDS)

            return httpClient
        }


        // Nothing is cached, so every call returns a separate client with its own connection pool.
        fun create(): GoogleMapsApi {

            val retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.url("https://maps.googleapis.com/"))
                .client(httpClient().build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(GoogleMapsApi::class.java)
        }
    }
}
