package com.jalnenex.app.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.activity.l_2;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.jalnenex.app.R;

import app.listeners.UpdateBaseActivity;
import app.listeners.PreferenceClickListener;

import app.richinput.CallbackDispatcher;

import app.ui.callbacks.TaskResultCallback;
import app.ui.callbacks.ViewVisibilityCallback;
import app.ui.callbacks.ConfigFetchCallback;
import app.ui.callbacks.EventLoaderCallback;
import app.ui.callbacks.TwitterClickListener;
import app.ui.callbacks.WhatsAppClickListener;

import ads.AppConfigs;
import ads.ActivityUtils;

import util.BundleUtils;

import config.RemoteConfig;

public class SettingsActivity extends UpdateBaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so it comes before any view is
        // inflated.
        ActivityUtils.applyTheme(SettingsActivity.this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The layout may have no toolbar. In that case the action bar is whatever the theme gives,
        // and it may be null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.m(true);
        }

        FragmentManager fm = getSupportFragmentManager();
        BackStackRecord ft = BundleUtils.newTransaction(fm, fm);
        ft.d(R.id.settings, new SettingsFragment(), null);
        ft.g();
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return SettingsActivity.class;
    }


    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int DEFAULT_CODE = 0;

        @Override
        public final void n0(final String rootKey) {
            // Must be called after super.onCreate. Until then Z is null and this throws.
            if (Z == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }

            PreferenceCategory category;
            Preference preference;
            String data;
            boolean flag;

            PreferenceScreen preferenceScreen = Z.e(e0());

            Preference root = preferenceScreen;
            // Only a nested PreferenceScreen may become the root. A missing key also throws
            // IllegalArgumentException, because null fails the instanceof check.
            if (rootKey != null) {
                Preference preference1 = preferenceScreen.findPreference(rootKey);
                if (preference1 instanceof PreferenceScreen) {
                    root = preference1;
                } else {
                    throw new IllegalArgumentException(l_2.p("Preference object with key ", rootKey, " is not a PreferenceScreen"));
                }
            }
            PreferenceScreen prefScreen = (PreferenceScreen) root;

            PreferenceManager preferenceManager = Z;

            PreferenceGroup preferenceScreen2 = preferenceManager.h;

            final boolean newScreen;

            // The held screen is swapped only when it differs. Passing the same screen again
            // leaves newScreen false, so no message is posted.
            if (prefScreen != preferenceScreen2) {
                if (preferenceScreen2 != null) {
                    preferenceScreen2.m();
                }
                preferenceManager.h = prefScreen;
                newScreen = true;
            } else {
                newScreen = false;
            }

            if (newScreen && prefScreen != null) {
                b0 = true;
                if (c0) {
                    Handler handler = e0;
                    // Posting only when no message 1 is queued keeps repeated calls from stacking
                    // duplicate messages.
                    if (!handler.hasMessages(1)) {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }


            preference = Z.h.findPreference("feedback_pref");
            if (preference != null) {
                // The feedback entry gets its listener even when the address is empty. The
                // emptiness is passed to u as a flag.
                data = AppConfigs.getFeedbackAddress();
                flag = !TextUtils.isEmpty(data);
                preference.u(flag);
                preference.e = new PreferenceClickListener(this, data, 0);
            }
            preference = Z.h.findPreference("privacy_pref");
            if (preference != null) {
                preference.e = new CallbackDispatcher(this, 3);
            }

            // The cast assumes "social_pref" is a PreferenceCategory or absent. Any other
            // preference type throws ClassCastException.
            category = (PreferenceCategory) Z.h.findPreference("social_pref");

            // Each social entry reads its own remote config key. Only a non-empty value wires a
            // listener and calls category.u(true). No empty value ever passes false to the
            // category, so the category stays as it is unless some entry has a value.
            if (category != null) {
                // facebook
                preference = Z.h.findPreference("social_fb_pref");
                if (preference != null) {
                    data = RemoteConfig.getInstance().getString("facebook_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new TaskResultCallback(this, 5, data);
                    }
                }

                // instagram
                preference = Z.h.findPreference("social_ig_pref");
                if (preference != null) {
                    data = RemoteConfig.getInstance().getString("instagram_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new ViewVisibilityCallback(this, 3, data);
                    }
                }

                // telegram
                preference = Z.h.findPreference("social_tg_pref");
                if (preference != null) {
                    data = RemoteConfig.getInstance().getString("telegram_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new ConfigFetchCallback(this, 3, data);
                    }
                }

                // tiktok
                preference = Z.h.findPreference("social_tt_pref");
                if (preference != null) {
                    data = RemoteConfig.getInstance().getString("tiktok_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new EventLoaderCallback(this, 3, data);
                    }
                }

                // twitter
                preference = Z.h.findPreference("social_tw_pref");
                if (preference != null) {
                    data = RemoteConfig.getInstance().getString("twitter_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new TwitterClickListener(this, 1, data);
                    }
                }

                // whatsapp
                preference = Z.h.findPreference("social_wa_pref");
                if (preference != null) {
                    data = RemoteConfig.getInstance().getString("whatsapp_url");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new WhatsAppClickListener(this, 4, data);
                    }
                }

                // youtube
                preference = Z.h.findPreference("social_yt_pref");
                if (preference != null) {
                    // YouTube reads a channel id, not a URL. It uses the same listener class as
                    // feedback, with mode 1 instead of 0.
                    data = RemoteConfig.getInstance().getString("youtube_channel_id");
                    flag = !TextUtils.isEmpty(data);
                    preference.u(flag);
                    if (flag) {
                        category.u(true);
                        preference.e = new PreferenceClickListener(this, data, 1);
                    }
                }
            }
        }
    }
}
