/*
 * Lazily builds one shared Retrofit client on the module API base URL from preferences, with Gson
 * conversion, and hands out WPInterface proxies from it; reset drops that client.
 */
package com.jalnenex.app.api.wordpress;

import android.content.Context;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import ads.AppPrefs;

public class WPRestClient {

    private static Retrofit retrofit;

    public static WPInterface getWpInterface(Context context) {
        // The base URL is read only when building, so a changed setting applies after reset().
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppPrefs.getModuleApiBaseUrl(context));
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit.create(WPInterface.class);
    }

    public static void reset() {
        retrofit = null;
    }
}
