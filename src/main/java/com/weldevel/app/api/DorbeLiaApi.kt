/*
 * Declares the app's main Retrofit service and builds it with RxJava 2 Observables, Gson with
 * custom Double and Long adapters, and an interceptor that stamps every request with shared
 * headers. create() builds a client whose call factory comes from BounceApi.httpClient and
 * remembers the result for instance(). getCommonHeaders() reads the stored token and user id from
 * Prefs on each request, so a login saved later is picked up without rebuilding the client.
 * LegacyApi reuses it for its own requests.
 */
package com.weldevel.app.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.weldevel.app.ApiConfig
import com.weldevel.app.bounceMap.InitLoadResult
import com.weldevel.app.controller.ApiController
import com.weldevel.app.model.AnimalKingdomLogRequest
import com.weldevel.app.newCity.NavDrawerResult
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface DorbeLiaApi {

    /**
     * Retrofit leaves out a header whose value is null, so without a known location neither
     * UserLat nor UserLon is sent.
     */
    @GET("/api/app/initialLoad?deviceType=android")
    fun initLoad(
        @Header("UserLat") latitude: Double?,
        @Header("UserLon") longitude: Double?
    ): Observable<InitLoadResult>

    /**
     * An absolute url replaces the base URL entirely, while a relative one is resolved against it.
     */
    @GET
    fun initLoadFromUrl(@Url url : String
    ): Observable<InitLoadResult>


    @GET("/api/app/get_nav_bar")
    fun navDrawerItems(@Query("geo_id") geoId : String
    ): Observable<NavDrawerResult>

    @POST("/dump_analytics")
    fun postAnimalKingdomEvent(): Observable<AnimalKingdomLogRequest>

    companion object {
        fun create(context: Context,errorHandler: ErrorHandler): DorbeLiaApi {

            val gson = GsonBuilder()
                .registerTypeAdapter(Double::class.java, DoubleTypeAdapter())
                .registerTypeAdapter(Long::class.java, LongTypeAdapter())
                .create()

            val retrofit =  Retrofit.Builder()
                .baseUrl(ApiConfig.url("https://appapi.citywheels.example"))
                .callFactory(BounceApi.httpClient(context,ApiController.apiControllerHolder.getAppToken(),errorHandler,interceptor= object : Interceptor{
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val request = chain.request()
                        return chain.proceed(getCommonHeaders(request).build())

                    }
                }).build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()

            // Each call builds a fresh client and overwrites the remembered one.
            return retrofit.create(DorbeLiaApi::class.java).also { instance = it }
        }

        private var instance: DorbeLiaApi? = null

        // The client made last, or null before the first create().
        fun instance(): DorbeLiaApi? = instance




        fun getUserToken():String? {
            return Prefs.getString("PERMANT_TOKEN", null)
        }

        fun getCommonHeaders(original: Request):Request.Builder {
            val token = Prefs.getString("PERMANT_TOKEN", null)
            val userId = Prefs.getString("user_id", null)



            // header() replaces any value of the same name already on the request, so each of
            // these three fixed headers appears exactly once.
            val requestBuilder = original.newBuilder()
                .header("X-Bounce-Ver", "337")
                .header("X-Bounce-Client",  "android")
                .header("AppToken", ApiController.apiControllerHolder.getAppToken())
                .method(original.method, original.body)

            // The token and user id are read again for every request, and a missing one just
            // leaves its header off.
            if(token!=null){
                requestBuilder.header("token", token)
            }

            if (userId != null) {
                requestBuilder.header("X-Bounce-UserId", userId)
            }
            return requestBuilder;
        }
    }
}
