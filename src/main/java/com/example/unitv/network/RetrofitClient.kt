package com.example.unitv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The panel's API service for the configured base URL, or for any other URL on demand. */
object RetrofitClient {
    lateinit var api: ApiService
        private set

    fun configureRetrofit(baseUrl: String) {
        api = getApiForUrl(baseUrl)
    }

    fun getApiForUrl(url: String): ApiService = Retrofit.Builder()
        .baseUrl(if (url.endsWith("/")) url else "$url/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
