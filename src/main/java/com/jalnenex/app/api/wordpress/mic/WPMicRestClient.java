/*
 * Lazily builds one cached Retrofit client against the MIC WordPress base URL from AppPrefs, with
 * Gson conversion, and returns WPInterface proxies on it.
 */
package com.jalnenex.app.api.wordpress.mic;

import android.content.Context;

import com.jalnenex.app.api.wordpress.WPInterface;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import ads.AppPrefs;

public class WPMicRestClient {

    private static Retrofit retrofit;

    /**
     * The base URL is read from AppPrefs once, when the client is first built.
     */
    public static WPInterface getWpMicInterface(Context context) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppPrefs.getWpMicApiBaseUrl(context));
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        // Each call makes a fresh proxy over the one cached client, shared by every caller.
        return retrofit.create(WPInterface.class);
    }
}
