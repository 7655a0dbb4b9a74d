/*
 * Lazily builds one shared Retrofit with Gson conversion for the YouTube Data API and returns
 * YoutubeInterface proxies from it; reset() clears it so the next call rebuilds it.
 */
package com.jalnenex.app.api.youtube;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class YoutubeRestClient {
    public static final String DEFAULT_URL = "https://www.googleapis.com/youtube/v3/";
    private static Retrofit retrofit;

    public static YoutubeInterface getYoutubeInterface() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Remote Config can override the endpoint. A null or empty value falls back to
            // DEFAULT_URL, and the value is read only when the Retrofit is built.
            String url = FirebaseRemoteConfig.getInstance().getString("api_youtube_base_url");
            if (TextUtils.isEmpty(url)) {
                url = DEFAULT_URL;
            }
            builder.baseUrl(url);
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        return retrofit.create(YoutubeInterface.class);
    }

    public static void reset() {
        retrofit = null;
    }
}
