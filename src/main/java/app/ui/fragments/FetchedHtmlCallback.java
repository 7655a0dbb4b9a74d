package app.ui.fragments;

import android.webkit.ValueCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/** The search page's HTML, read back from the web view as a JSON string, searched for results. */
public final class FetchedHtmlCallback implements ValueCallback<String> {
    public final YoutubeSearchFragment fragment;

    public FetchedHtmlCallback(YoutubeSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveValue(String value) {
        try {
            JsonElement html = JsonParser.parseString(value);
            if (fragment.isAdded() && html.isJsonPrimitive() && html.getAsString().contains("</html>")) {
                fragment.fetchSearchResults(html.getAsString());
            }
        } catch (Exception ignored) {
        }
    }
}
