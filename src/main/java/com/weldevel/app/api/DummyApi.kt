/*
 * Declares one POST to the base path that sends bike details and returns offers and status as an
 * Observable.
 */
package com.weldevel.app.api

import com.weldevel.app.api.model.BikeDetailsRequest
import com.weldevel.app.api.model.BikeOffersStatusApiResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface DummyApi {

    @POST("/")
    fun fetchBikeOffersAndStatus(@Body bikeDetailsRequest: BikeDetailsRequest): Observable<BikeOffersStatusApiResult>

    companion object
}
