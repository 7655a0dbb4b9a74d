/*
 * Background step that, for kind 4, fetches the in-app browser's page with Jsoup. It picks a
 * script element with a CSS selector from Firebase Remote Config or a built-in default, parses its
 * text with Gson, and stores the StreamData on the target activity. Jsoup does network I/O here,
 * so this has to run off the main thread. The result is written straight to the field rather than
 * posted to the UI thread.
 */
package androidx.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.jalnenex.app.model.streaming.StreamData;
import com.jalnenex.app.ui.activities.MyWebViewActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Background step chosen by kind: 4 reads the stream data of the in-app browser's page (the
 * page's stream-data script) when the bundle carried none, and hands it to the activity.
 */
public final class DispatchRunnable implements Runnable {
    private final Object target;
    private final Bundle bundle;
    private final Gson gson;
    private final int kind;

    public DispatchRunnable(Object target, Bundle bundle, Gson gson, int kind) {
        this.target = target;
        this.bundle = bundle;
        this.gson = gson;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 4 exists; any other kind stops here before the target is cast.
        if (kind != 4) throw new IllegalArgumentException("kind " + kind);
        MyWebViewActivity activity = (MyWebViewActivity) target;
        try {
            // When the key has no remote value, the built-in selector list is used instead.
            String query = FirebaseRemoteConfig.getInstance().getString("stream_data_css_query");
            // A missing b_url becomes an empty URL. connect then throws and lands in the catch.
            Element script = Jsoup.connect(bundle.getString("b_url", "")).get()
                    .selectFirst(TextUtils.isEmpty(query) ? "script[id=__STR34M_X_D4T4__],script[src*=x_stream_data]" : query);
            // Only a found script with non-empty text replaces streamData. No match, bad JSON or a
            // network failure all leave the earlier value in place.
            if (script != null && !TextUtils.isEmpty(script.data())) {
                activity.streamData = gson.fromJson(script.data(), StreamData.class);
            }
        } catch (Exception ignored) {
        }
    }
}
