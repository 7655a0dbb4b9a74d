/*
 * Receives a script evaluation result as JSON and unwraps it when it is a JSON string. The text
 * goes to the host's web search only when it contains both closing body and html tags.
 */
package app.rallanor;

import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.ValueCallback;

import java.io.StringReader;

public final class HtmlValueCallback implements ValueCallback<String> {

    public final MubPostSearchFragment2 host;

    public HtmlValueCallback(MubPostSearchFragment2 host) {
        this.host = host;
    }

    @Override
    public final void onReceiveValue(String json) {
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            reader.setLenient(true);
            // Any exception while reading or inside searchWeb shows the host's empty state;
            // failures opening or closing the reader fall to the empty outer catch.
            try {
                // the page html arrives as a JSON encoded string
                if (reader.peek() == JsonToken.STRING) {
                    String html = reader.nextString();
                    // Partial pages, and results that are not strings, are dropped without
                    // touching the empty state.
                    if (html.contains("</body>") && html.contains("</html>")) {
                        host.searchWeb(html);
                    }
                }
            } catch (Exception e) {
                host.updateEmptyState();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
    }
}
