/*
 * Static helpers that keep no state: wrapping a bundle as an intent extra, inflating a layout, and
 * building a map with a single entry.
 */
package intents;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public final class BundleUtils {
    private BundleUtils() {
    }

    /** An intent carrying the bundle under key; the caller sets its target. */
    public static Intent createIntent(String key, Bundle bundle) {
        return new Intent().putExtra(key, bundle);
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // The context comes from parent, but the view attaches to root, which may differ, and only
        // when attachToRoot is true.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static HashMap<String, Object> singleEntryMap(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
