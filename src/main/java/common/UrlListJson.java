/*
 * Builds the JSON for a list of urls with the MyItems wrapper and Gson, dropping null and empty
 * entries.
 */
package common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalnenex.app.model.MyItems;

import java.util.ArrayList;
import java.util.List;

public final class UrlListJson {
    private UrlListJson() {
    }

    /** The {"items":[...]} list of the non-empty urls; "" when there are none. */
    public static String toItemsJson(List<String> urls) {
        // A null list gives "" just as a list of only empty urls does; for ["a", "", null] only
        // "a" is kept.
        if (urls == null) return "";
        MyItems items = new MyItems();
        items.items = new ArrayList<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) items.items.add(url);
        }
        return items.items.isEmpty() ? "" : new Gson().toJson(items);
    }
}
