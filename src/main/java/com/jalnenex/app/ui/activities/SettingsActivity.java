/*
 * Hosts the settings screen. onCreate applies the theme before super.onCreate, installs the
 * toolbar as the action bar with an up arrow, and places SettingsFragment into the settings
 * container. The fragment inflates the preference XML, then shows or hides entries based on config
 * values. The feedback entry depends on AppConfigs, and each social entry depends on its own
 * Firebase Remote Config key. Every shown entry gets a click listener that receives the value it
 * was shown for, together with a small integer.
 */
package com.jalnenex.app.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.jalnenex.app.R;

import app.listeners.UpdateBaseActivity;
import app.listeners.PreferenceClickListener;

import app.richinput.CallbackDispatcher;

import app.ui.callbacks.TaskResultCallback;
import app.ui.callbacks.ViewVisibilityCallback;
import app.ui.callbacks.ConfigFetchCallback;
import app.ui.callbacks.EventLoaderCallback;
import app.ui.callbacks.TwitterClickListener;

import ads.AppConfigs;
import ads.ActivityUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import androidx.preference.PreferenceScreen;

public class SettingsActivity extends UpdateBaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflate with
        // it; the false argument differs from EntryDetailActivity's call.
        ActivityUtils.applyTheme(SettingsActivity.this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar is optional in the layout; without it the action bar comes from the theme,
        // if the theme provides one, so getSupportActionBar may still return null below.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // There is no savedInstanceState check, so on recreation the fragment restored by the
        // manager is replaced by a fresh SettingsFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return SettingsActivity.class;
    }


    /**
     * Builds the preference list once per onCreatePreferences call. Each entry's visibility and
     * listener come from the config read at that moment.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int DEFAULT_CODE = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, final String rootKey) {
            // Inflates R.xml.preferences rooted at rootKey; keys outside that root make
            // findPreference return null, which the null checks below absorb.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            PreferenceCategory category;
            Preference preference;
            String data;
            boolean flag;

            // The entry is hidden when the address is empty, but the listener is attached either
            // way, carrying the same value and the argument 0. The YouTube entry reuses this
            // listener type with 1.
            preference = findPreference("feedback_pref");
            if (preference != null) {
                data = AppConfigs.getFeedbackAddress();
                flag = !TextUtils.isEmpty(data);
                preference.setVisible(flag);
                preference.setOnPreferenceClickListener(new PreferenceClickListener(this, data, 0));
            }
            preference = findPreference("privacy_pref");
            if (preference != null) {
                // Wired whenever it is present and never hidden here, so its visibility comes from
                // the XML alone.
                preference.setOnPreferenceClickListener(new CallbackDispatcher(this, 3));
            }

            // The cast requires social_pref to be a PreferenceCategory in the XML; any other
            // preference type there throws ClassCastException.
            category = (PreferenceCategory) findPreference("social_pref");

            // Each social entry reads its own remote config key. Only a non-empty value wires a
            // listener and calls category.setVisible(true). No empty value ever passes false to the
            // category, so the category stays as it is unless some entry has a value.
            if (category != null) {
                // facebook
                preference = findPreference("social_fb_pref");
                if (preference != null) {
                    data = FirebaseRemoteConfig.getInstance().getString("facebook_url");
                    flag = !TextUtils.isEmpty(data);
                    // setVisible(flag) also runs for empty values, so an entry with an empty key
                    // is hidden even if the XML shows it.
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        // The same callback class serves the Twitter and WhatsApp entries below,
                        // built with 1 and 4 instead of 5.
                        preference.setOnPreferenceClickListener(new TaskResultCallback(this, 5, data));
                    }
                }

                // instagram
                preference = findPreference("social_ig_pref");
                if (preference != null) {
                    data = FirebaseRemoteConfig.getInstance().getString("instagram_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        // Instagram, Telegram and TikTok each use a different callback class, but
                        // all three pass the integer 3.
                        preference.setOnPreferenceClickListener(new ViewVisibilityCallback(this, 3, data));
                    }
                }

                // telegram
                preference = findPreference("social_tg_pref");
                if (preference != null) {
                    data = FirebaseRemoteConfig.getInstance().getString("telegram_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        preference.setOnPreferenceClickListener(new ConfigFetchCallback(this, 3, data));
                    }
                }

                // tiktok
                preference = findPreference("social_tt_pref");
                if (preference != null) {
                    data = FirebaseRemoteConfig.getInstance().getString("tiktok_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        preference.setOnPreferenceClickListener(new EventLoaderCallback(this, 3, data));
                    }
                }

                // twitter
                preference = findPreference("social_tw_pref");
                if (preference != null) {
                    data = FirebaseRemoteConfig.getInstance().getString("twitter_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        preference.setOnPreferenceClickListener(new TaskResultCallback(this, 1, data));
                    }
                }

                // whatsapp
                preference = findPreference("social_wa_pref");
                if (preference != null) {
                    data = FirebaseRemoteConfig.getInstance().getString("whatsapp_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        preference.setOnPreferenceClickListener(new TaskResultCallback(this, 4, data));
                    }
                }

                // youtube
                preference = findPreference("social_yt_pref");
                if (preference != null) {
                    // Unlike the other keys, this one holds a channel id rather than a URL, and it
                    // goes to PreferenceClickListener with the argument 1.
                    data = FirebaseRemoteConfig.getInstance().getString("youtube_channel_id");
                    flag = !TextUtils.isEmpty(data);
                    preference.setVisible(flag);
                    if (flag) {
                        category.setVisible(true);
                        preference.setOnPreferenceClickListener(new PreferenceClickListener(this, data, 1));
                    }
                }
            }
        }
    }
}
