package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Firebase Analytics events: a section visited, an item opened (title and url) and a search. */
public final class Analytics {
    private Analytics() {
    }

    /** A named event; source is the short code of the screen that sent it. */
    public static void logEvent(Context context, String name, String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    /** An item opened: its title and url, and the screen (or short code) it was opened from. */
    public static void logEvent(Context context, String title, String url, String source) {
        Bundle params = new Bundle();
        params.putString("item_name", title);
        params.putString("item_id", url);
        params.putString("content_type", source);
        FirebaseAnalytics.getInstance(context).logEvent("select_content", params);
    }

    public static void logSearch(Context context, String query) {
        Bundle params = new Bundle();
        params.putString("search_term", query);
        FirebaseAnalytics.getInstance(context).logEvent("search", params);
    }
}
