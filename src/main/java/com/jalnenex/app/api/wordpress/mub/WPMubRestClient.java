/*
 * Keeps one shared Retrofit, built on first use with a Gson converter and the base URL that
 * AppPrefs returns for the given context, and hands out WPInterface proxies from it; reset()
 * clears it so the next call builds it again.
 */
package com.jalnenex.app.api.wordpress.mub;

import android.content.Context;

import com.jalnenex.app.api.wordpress.WPInterface;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import ads.AppPrefs;

public class WPMubRestClient {

    private static Retrofit retrofit;

    public static WPInterface getWpMubInterface(Context context) {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // The URL is read only while building, so a changed value takes effect only after
            // reset(). Retrofit rejects a base URL that does not end in a slash.
            builder.baseUrl(AppPrefs.getWpMubApiBaseUrl(context));
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit.create(WPInterface.class);
    }

    public static void reset() {
        retrofit = null;
    }
}
