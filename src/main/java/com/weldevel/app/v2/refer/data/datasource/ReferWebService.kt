/*
 * Retrofit endpoint that fetches the caller's referral code, passing the given authorization
 * token.
 */
package com.weldevel.app.v2.refer.data.datasource

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface ReferWebService {
    @GET("me/referral_code")
    fun GetReferCode(
        @Header("Authorization") token: String
    ):Call<JsonObject>
}
