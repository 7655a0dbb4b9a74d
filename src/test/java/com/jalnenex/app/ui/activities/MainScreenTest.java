package com.jalnenex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalnenex.app.AppLifecycleObserver;
import com.jalnenex.app.R;
import com.jalnenex.app.StartActivity;
import com.jalnenex.app.service.TemplateClients;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ads.AppConfigs;
import app.ui.base.LegalDocsFragment;
import standin.StandInServer;

/** Start, main screen and settings (J01, J02, J06-J10) under the real MyApplication. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private StandInServer server;

    /** Idles the main looper until the activity starts another one (background steps may come first). */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    public static StandInServer startServerAndConfig(Context context) throws Exception {
        StandInServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(8089);
            } catch (java.net.BindException e) {
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
        AppConfigs.initRemoteConfig(context);
        for (int i = 0; i < 250 && AppConfigs.getAppUnsafeWordsJson().isEmpty(); i++) Thread.sleep(20);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServerAndConfig(context);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        java.lang.reflect.Field config = FirebaseRemoteConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Test
    public void splashWritesDefaultsResetsStateAndOpensTheMainScreen() throws Exception {
        prefs.edit().putBoolean("has_premium", true).putInt("navigation_selected_item", R.id.navigation_mav).apply();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(context.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, 0)
                .getBoolean(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, false));
        assertTrue(AppLifecycleObserver.isInForeground);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MyMainActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertFalse(prefs.getBoolean("has_premium", true));
        assertEquals(R.id.navigation_home, prefs.getInt("navigation_selected_item", 0));
        assertFalse(prefs.getBoolean("is_splash_delay_first_run", true));
    }

    @Test
    public void drawerShowsEnabledSectionsRestoresTheLastAndTopTapScrolls() {
        prefs.edit().putInt("navigation_selected_item", R.id.navigation_mic).apply();
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        for (int id : new int[]{R.id.navigation_mav, R.id.navigation_mic, R.id.navigation_mub, R.id.navigation_muv}) {
            String module = context.getResources().getResourceEntryName(id).substring("navigation_".length());
            assertEquals(FirebaseRemoteConfig.getInstance().getBoolean("is_enable_" + module + "_module"),
                    nav.getMenu().findItem(id).isVisible());
        }
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_mic));
        assertEquals(R.id.navigation_home, prefs.getInt("navigation_selected_item", 0));

        String before = prefs.getString("pref_toolbar_clicked", "");
        main.findViewById(R.id.toolbar).performClick();
        assertNotEquals(before, prefs.getString("pref_toolbar_clicked", ""));
    }

    @Test
    public void themeRateAndShareItems() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.navigateToItem(R.id.navigation_theme);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("theme"));

        main.navigateToItem(R.id.navigation_rate_app);
        assertEquals("market://details?id=com.jalnenex.app", awaitStarted(main).getDataString());
    }

    @Test
    public void secondBackWithinThreeSecondsExitsWithTheExitWorker() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.onBackPressed();
        assertFalse("the window closed after 3 s", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(WorkManager.getInstance(context).getWorkInfosByTag(TemplateClients.class.getName()).get().isEmpty());
    }

    @Test
    public void settingsShowConfiguredLinksFeedbackAndLegalDocuments() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        assertTrue(fragment.findPreference("feedback_pref").isVisible());
        assertTrue(fragment.findPreference("social_pref").isVisible());

        Preference facebook = fragment.findPreference("social_fb_pref");
        facebook.performClick();
        assertEquals(FirebaseRemoteConfig.getInstance().getString("facebook_url"), awaitStarted(settings).getDataString());

        fragment.findPreference("privacy_pref").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getParentFragmentManager().findFragmentByTag("legalDocsFragment") instanceof LegalDocsFragment);
    }
}
