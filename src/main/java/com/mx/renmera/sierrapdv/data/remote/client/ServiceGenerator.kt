/*
 * Builds Retrofit service implementations aimed at the server named by the ip attribute of the
 * configuration file, which is read once when the object initializes. One shared builder adds an
 * RxJava adapter that enqueues calls asynchronously and a Gson converter that writes null fields
 * and formats dates with the given pattern.
 */
package com.mx.renmera.sierrapdv.data.remote.client

import com.google.gson.GsonBuilder
import com.mx.renmera.sierrapdv.util.FileUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {

    private var retrofit: Retrofit? = null
    private var IP = FileUtils.readJSONAttr(FileUtils.CONFIGURATION_FILE, "ip")
    private var BASE_URL = "http://$IP/api/"

    private val builder = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createAsync())
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.
                    create(GsonBuilder().serializeNulls().
                            setDateFormat("yyyy-MM-dd-'T'HH:mm:ssZZZ").create()))

    private val logging = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)

    // The Retrofit instance is built on the first call and reused while the base URL stays the same.
    fun <S> createService(serviceClass: Class<S>, baseUrl: String = BASE_URL): S {
        // The shared builder is changed on every call, and Retrofit throws if the base URL lacks a
        // trailing slash.
        builder.baseUrl(baseUrl)
        // A fresh client with 10-second limits is made on each call but is used only when Retrofit
        // is rebuilt.
        val httpClient =
                OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
        httpClient.addNetworkInterceptor(logging)
        if (retrofit == null || retrofit!!.baseUrl().toString() != baseUrl) {
            retrofit = builder.client(httpClient.build()).build()
        }
        return retrofit!!.create(serviceClass)
    }
}
