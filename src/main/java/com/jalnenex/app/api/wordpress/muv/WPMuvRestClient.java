/*
 * Lazily builds one shared Retrofit with a Gson converter, using the base URL that AppPrefs
 * returns for the given context, and returns WPInterface proxies backed by it; calling reset()
 * makes the next call rebuild it.
 */
package com.jalnenex.app.api.wordpress.muv;

import android.content.Context;

import com.jalnenex.app.api.wordpress.WPInterface;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import ads.AppPrefs;

public class WPMuvRestClient {

    private static Retrofit retrofit;

    public static WPInterface getWpMuvInterface(Context context) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // The context is used only on the first build. Later calls reuse the cached URL, and
            // Retrofit throws if that URL lacks a trailing slash.
            builder.baseUrl(AppPrefs.getWpMuvApiBaseUrl(context));
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit.create(WPInterface.class);
    }

    public static void reset() {
        retrofit = null;
    }
}
