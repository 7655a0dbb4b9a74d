package ads;

import okhttp3.OkHttpClient;

/** Holds the app's one shared OkHttpClient, from which HttpHelper derives its clients. */
public final class OkHttpProvider {
    private static OkHttpProvider instance;

    public final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpProvider getInstance() {
        if (instance == null) instance = new OkHttpProvider();
        return instance;
    }
}
