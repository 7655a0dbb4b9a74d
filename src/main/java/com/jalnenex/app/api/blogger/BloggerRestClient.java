/*
 * Lazily builds one shared Retrofit client for Blogger v3 with Gson conversion and hands out
 * BloggerInterface proxies on it.
 */
package com.jalnenex.app.api.blogger;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class BloggerRestClient {
    /**
     * Retrofit rejects a base URL that does not end in a slash, so a remote value must end in one,
     * as this default does.
     */
    public static final String DEFAULT_URL = "https://www.googleapis.com/blogger/v3/";
    private static Retrofit retrofit;

    public static BloggerInterface getBloggerInterface() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // An empty remote value falls back to DEFAULT_URL; the URL stays fixed until reset().
            String url = FirebaseRemoteConfig.getInstance().getString("api_blogger_base_url");
            if (TextUtils.isEmpty(url)) {
                url = DEFAULT_URL;
            }
            builder.baseUrl(url);
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
        }
        // Each call creates a new proxy, all backed by the cached client.
        return retrofit.create(BloggerInterface.class);
    }
}
