/*
 * Lazily builds one cached Retrofit client against the MAV WordPress base URL from AppPrefs, with
 * Gson conversion, and returns WPInterface proxies on it.
 */
package com.jalnenex.app.api.wordpress.mav;

import android.content.Context;

import com.jalnenex.app.api.wordpress.WPInterface;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import ads.AppPrefs;

public class WPMavRestClient {

    private static Retrofit retrofit;

    /**
     * The base URL is read from AppPrefs once, when the client is first built.
     */
    public static WPInterface getWpInterface(Context context) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppPrefs.getWpMavApiBaseUrl(context));
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        // Each call makes a fresh proxy over the one cached client.
        return retrofit.create(WPInterface.class);
    }
}
