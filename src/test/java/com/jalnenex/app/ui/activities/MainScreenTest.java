/*
 * Tests MyMainActivity and SettingsActivity under the real MyApplication, and holds the static
 * helpers other test classes use for the server and FirebaseRemoteConfig. startServerAndConfig
 * gives each call its own data directory of links to stubs/standin/data with an edited
 * remote-config.json. It then starts the StandInServer on 8089 and starts the config fetch.
 * stopServerAndConfig, resetConfig and forgetConfigInstance undo that state at three depths:
 * stopping the server too, clearing the activated values, or only dropping the cached instance.
 */
package com.jalnenex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.service.TemplateClients;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import ads.AppConfigs;
import app.ui.base.LegalDocsFragment;
import standin.StandInServer;

/** Main screen and settings under the real MyApplication. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private StandInServer server;

    /** The stand-in server on 8089, its remote-config template's entries changed as given (key, value, ...). */
    public static StandInServer startServerAndConfig(Context context, String... entries) throws Exception {
        // A fresh temporary directory per call keeps the edits out of the shared stub files; the
        // stub path is relative to the working directory.
        Path data = Files.createTempDirectory("standin"), given = Paths.get("stubs/standin/data");
        for (Path file : Files.newDirectoryStream(given)) {
            Files.createSymbolicLink(data.resolve(file.getFileName()), file.toAbsolutePath());
        }
        JsonObject template = JsonParser.parseString(Files.readString(given.resolve("remote-config.json"))).getAsJsonObject();
        // Entries are read as key, value pairs, and addProperty replaces a key already there:
        // ("a", "1", "b", "2") sets a to 1 and b to 2. An odd count throws at entries[i + 1].
        for (int i = 0; i < entries.length; i += 2) template.getAsJsonObject("entries").addProperty(entries[i], entries[i + 1]);
        // The link is deleted first, since writing to it would follow the link and overwrite the
        // original stub file.
        Files.delete(data.resolve("remote-config.json"));
        Files.writeString(data.resolve("remote-config.json"), template.toString());
        // The property is set only while the server starts, so it applies only to the server
        // started here.
        System.setProperty("standin.data", data.toString());
        StandInServer server = null;
        // A BindException means the previous server still holds the port. The loop retries every
        // 200 ms and rethrows on the 301st failure, about 60 s in.
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(8089);
            } catch (java.net.BindException e) {
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
        System.clearProperty("standin.data");
        AppConfigs.initRemoteConfig(context);
        // Waits up to 250 × 20 ms, about 5 s, while getAppUnsafeWordsJson is still empty, taken as
        // the sign that fetched values are active; on timeout it returns anyway.
        for (int i = 0; i < 250 && AppConfigs.getAppUnsafeWordsJson().isEmpty(); i++) Thread.sleep(20);
        return server;
    }

    /** Stops the server and resets the FirebaseRemoteConfig stand-in. */
    public static void stopServerAndConfig(StandInServer server) throws Exception {
        server.stop();
        resetConfig();
    }

    /** A new FirebaseRemoteConfig stand-in, holding no values until it fetches (none stored either). */
    public static void resetConfig() throws Exception {
        // commit writes synchronously, so the activated values are gone before the instance is
        // dropped.
        ApplicationProvider.getApplicationContext().getSharedPreferences("firebase_remote_config_activated", Context.MODE_PRIVATE).edit().clear().commit();
        forgetConfigInstance();
    }

    /** Drops the FirebaseRemoteConfig stand-in, as a new process does: the next one reads back what was activated. */
    public static void forgetConfigInstance() throws Exception {
        // Nulling the static instance field by reflection leaves no cached object for later calls.
        java.lang.reflect.Field config = FirebaseRemoteConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // No update announced: one would send this install (not from Play) to the block screen.
        server = startServerAndConfig(context, "app_new_update_dialog_json", "");
    }

    @After
    public void tearDown() throws Exception {
        stopServerAndConfig(server);
    }

    @Test
    public void drawerRestoresTheLastSectionAndTopTapScrolls() {
        prefs.edit().putInt("navigation_selected_item", R.id.navigation_mic).apply();
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // A fragment tagged "frag" plus the stored id shows the last section was restored; the
        // stored value is then set back to navigation_home.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("frag" + R.id.navigation_mic));
        assertEquals(R.id.navigation_home, prefs.getInt("navigation_selected_item", 0));

        // A toolbar click writes a new pref_toolbar_clicked value, so comparing it with the value
        // from before shows the click was handled.
        String before = prefs.getString("pref_toolbar_clicked", "");
        main.findViewById(R.id.toolbar).performClick();
        assertNotEquals(before, prefs.getString("pref_toolbar_clicked", ""));
    }

    @Test
    public void themeRateAndShareItems() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.navigateToItem(R.id.navigation_theme);
        // Idling lets the DialogFragment transaction commit before the dialog is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment theme = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("theme");
        assertEquals(2, ((AlertDialog) theme.getDialog()).getListView().getCount()); // Teal and Light, the themes the screens know

        main.navigateToItem(R.id.navigation_rate_app);
        // AppStart.next gives the intent the activity started; its data is the market link for the
        // app's package.
        assertEquals("market://details?id=com.jalnenex.app", AppStart.next(main).getDataString());
    }

    @Test
    public void secondBackWithinThreeSecondsExitsWithTheExitWorker() throws Exception {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // The first back only arms the exit. After 4 s idle, past the 3 s window, the next back
        // arms it again instead of exiting, and the third, inside the window, finishes.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        main.onBackPressed();
        assertFalse("the window closed after 3 s", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Exiting also enqueues work tagged with the TemplateClients class name.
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
        // The opened link must be the facebook_url value of the fetched config.
        assertEquals(FirebaseRemoteConfig.getInstance().getString("facebook_url"), AppStart.next(settings).getDataString());

        fragment.findPreference("privacy_pref").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getParentFragmentManager().findFragmentByTag("legalDocsFragment") instanceof LegalDocsFragment);
    }
}
