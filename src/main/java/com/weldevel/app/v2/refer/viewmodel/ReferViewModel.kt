/*
 * Fetches the user's referral code from the server and publishes it, or an error message resource,
 * as LiveData for the screen. fetchReferral builds a Retrofit client on each call and sends the
 * saved token as a bearer header. A successful JSON body is parsed into ReferalData with Gson.
 * Both LiveData are written with postValue, so the callback thread does not matter. Factory lets
 * the view model be built with the Application.
 */
package com.weldevel.app.v2.refer.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.weldevel.app.R
import com.weldevel.app.ApiConfig
import com.weldevel.app.controller.ApiService
import com.weldevel.app.v2.refer.data.datasource.ReferWebService
import com.weldevel.app.v2.refer.data.model.ReferalData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Fetches the user's referral code. */
class ReferViewModel(private val app: Application) : ViewModel() {
    private val referral = MutableLiveData<ReferalData?>()
    private val toast = MutableLiveData<Int>()

    fun referralData(): LiveData<ReferalData?> = referral
    fun toastMessage(): LiveData<Int> = toast

    fun fetchReferral() {
        // The token is read from preferences at each fetch, so a newly saved token is used the
        // next time.
        val token = "Bearer " + Prefs.getString("PERMANT_TOKEN", "")
        Retrofit.Builder().baseUrl(ApiConfig.url("https://rental.example/api/"))
            .client(ApiService.HttpClientFactory.create().build())
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(ReferWebService::class.java).GetReferCode(token).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                // A non-2xx status or an empty body counts as failure, the same as a network
                // error.
                if (response.isSuccessful && body != null) referral.postValue(Gson().fromJson(body, ReferalData::class.java))
                else toast.postValue(R.string.refer_error)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Network errors and failures to convert the response arrive here and show the
                // same message.
                toast.postValue(R.string.refer_error)
            }
        })
    }

    class Factory(private val app: Application) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a ReferViewModel, so it must only be used for that
         * class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ReferViewModel(app) as T
    }
}
