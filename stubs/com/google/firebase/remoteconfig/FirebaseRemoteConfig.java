// Stand-in for Firebase Remote Config, which is not served here: fetch() downloads the remote-config template
// ({"entries": {key: value}}) from the URL in the string resource remote_config_template_url, activate() makes
// the fetched values current and keeps them in the app's own storage, from which a new instance (a new process)
// reads them back; a key without a value reads as ""/false/0, as in the real SDK without defaults.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static volatile FirebaseRemoteConfig instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Map<String, String> fetched;
    private volatile Map<String, String> active = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            // Read before the lock: the app's storage may wait for the Application being created.
            Map<String, String> stored = (Map<String, String>) activated().getAll();
            synchronized (FirebaseRemoteConfig.class) {
                if (instance == null) {
                    FirebaseRemoteConfig config = new FirebaseRemoteConfig();
                    config.active = new HashMap<>(stored);
                    instance = config;
                }
            }
        }
        return instance;
    }

    public Task<Void> fetch() {
        return Tasks.call(executor, () -> {
            fetchNow();
            return null;
        });
    }

    public Task<Boolean> activate() {
        return Tasks.call(executor, this::activateNow);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            fetchNow();
            return activateNow();
        });
    }

    private void fetchNow() throws Exception {
        Context context = ActivityThread.currentApplication();
        String url = context.getString(context.getResources()
                .getIdentifier("remote_config_template_url", "string", context.getPackageName()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            JSONObject entries = new JSONObject(body.toString("UTF-8")).getJSONObject("entries");
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, entries.getString(key));
            }
            fetched = values;
        } finally {
            connection.disconnect();
        }
    }

    private boolean activateNow() {
        Map<String, String> values = fetched;
        if (values == null || values.equals(active)) {
            return false;
        }
        active = values;
        SharedPreferences.Editor editor = activated().edit().clear();
        values.forEach(editor::putString);
        editor.apply();
        return true;
    }

    private static SharedPreferences activated() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_remote_config_activated", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
