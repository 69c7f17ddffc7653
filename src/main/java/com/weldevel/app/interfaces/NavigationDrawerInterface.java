/*
 * Declares the wallet balance call on its own Retrofit instance. That instance uses the same
 * ApiConfig base URL but no custom client, so Retrofit's default OkHttp client is used.
 */
package com.weldevel.app.interfaces;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.weldevel.app.ApiConfig;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.QueryMap;

public interface NavigationDrawerInterface {
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ApiConfig.url("\thttps://rental.example/api/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @GET("wallet_info")
    Call <JsonObject> getWalletAmount(@Header("AppToken") String appToken, @Header("token") String token, @QueryMap Map <String, String> map);
}
