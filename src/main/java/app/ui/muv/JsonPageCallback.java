/*
 * Takes a string value handed back by a WebView and reads it as a single JSON string token. It
 * passes the decoded text to the search fragment only when that text holds both closing body and
 * html tags.
 */
package app.ui.muv;

import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.ValueCallback;

import java.io.StringReader;

public class JsonPageCallback implements ValueCallback<String> {
    public final IxraRenSearchFragment fragment;

    public JsonPageCallback(IxraRenSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveValue(String s) {
        try {
            JsonReader reader = new JsonReader(new StringReader(s));
            // Lenient mode accepts input that strict JSON would reject, and any read failure
            // resets the fragment's empty state instead.
            reader.setLenient(true);
            try {
                if(reader.peek() == JsonToken.STRING){
                    String jsonData = reader.nextString();
                    if(jsonData.contains("</body>") && jsonData.contains("</html>")) {
                        fragment.searchWebSources(jsonData);
                    }
                }
            } catch (Exception e) {
                fragment.updateEmptyState();
            } finally {
                reader.close();
            }
        } catch (Exception ignored) { }
    }
}
