/*
 * Turns a Retrofit interface into a working implementation bound to a given base URL, using Gson
 * for bodies. Builder returns one shared instance and ignores its Context. build checks the URL,
 * then makes a new OkHttpClient and Retrofit on each call.
 */
package com.js.schoolapp.mvp;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OkHttpClientUtils {
    public static OkHttpClientUtils Builder(Context context){
        return OkHttpClientInnerClass.okHttpClientUtils;
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first used, which is the first
     * Builder call.
     */
    private static class OkHttpClientInnerClass{
        public static OkHttpClientUtils okHttpClientUtils = new OkHttpClientUtils();
    }

    public <T> T build(String host_url, Class<T> request_api){
        if(TextUtils.isEmpty(host_url)){
            throw new Error("request host url is empty");
        }
        // Retrofit rejects a base URL without a trailing slash; this check fails first, with a
        // plainer message, thrown as an Error.
        if(!host_url.endsWith("/")){
            throw new Error("request host url must be end with \"/\"");
        }
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host_url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        return retrofit.create(request_api);
    }


}
