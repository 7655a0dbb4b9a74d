/*
 * Tests the app's startup guard in three scenarios, each starting the local server with its Remote
 * Config and launching the app through AppStart. The first follows the guard from the notification
 * permission request and the clearing of posted notifications, through a config fetch by a new
 * MyMainActivity, to redirection to NoneActivity once the network reports a VPN transport or the
 * build fingerprint changes. The second enables adb in Settings and broadcasts a connected USB
 * state, which brings up a dialog whose buttons open developer settings or restart the app at
 * StartActivity. The first two give app_new_update_dialog_json an empty value; the third keeps the
 * default config, under which launch goes straight to NoneActivity and its install dialog.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.StartActivity;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.NoneActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.StandInServer;

/** Every screen's guard and the block screen, on a host that is an ordinary phone not installed from Play. */
@RunWith(RobolectricTestRunner.class)
public class UpdateGuardTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        // Runs after each of the three tests, whichever of them set server.
        MainScreenTest.stopServerAndConfig(server);
    }

    @Test
    public void guardFetchesConfigAsksForNotificationsClearsThemAndBlocksAVpnOrAnEmulator() throws Exception {
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A notification with id 7 is posted before launch, so the zero count checked right after
        // startApp shows that startup cleared it.
        notifications.notify(7, new Notification.Builder(context, "c").setSmallIcon(R.drawable.header).build());
        Activity main = AppStart.startApp();
        // The first permission that launch requests must be POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(notifications).size());
        shadowOf(main).getNextStartedActivity(); // the permission request
        // On a plain network with the default build fingerprint, regaining focus runs the guard
        // but starts nothing.
        main.onWindowFocusChanged(true);
        assertNull(shadowOf(main).getNextStartedActivity());
        MainScreenTest.resetConfig();
        Robolectric.buildActivity(MyMainActivity.class).setup(); // the app stays in the foreground: only the guard fetches
        // Waits up to 250 rounds of 20 ms (5 s) for is_check_vpn to read non-empty, then requires
        // it to be true.
        for (int i = 0; i < 250 && FirebaseRemoteConfig.getInstance().getString("is_check_vpn").isEmpty(); i++) Thread.sleep(20);
        assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("is_check_vpn"));

        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The active network now reports a VPN transport, so the next focus change must start
        // NoneActivity.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), vpn);
        main.onWindowFocusChanged(true);
        assertEquals(NoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The VPN transport is removed again, so the second block can only come from the changed
        // build fingerprint.
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AE3A.240806.005/12228598:userdebug/dev-keys");
        main.onWindowFocusChanged(true);
        assertEquals(NoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usbDebuggingOnAConnectedCableShowsTheAdbDialogWhoseExitRestartsTheApp() throws Exception {
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "");
        // A device keeps USB debugging in Settings.Global, read through Settings.Secure; Robolectric's Secure keeps its own.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Activity main = AppStart.startApp();
        shadowOf(main).getNextStartedActivity(); // the permission request
        // The broadcast says a cable is connected; with adb enabled above, idling delivers it and
        // the adb dialog shows.
        context.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog adb = ShadowDialog.getLatestDialog();
        assertTrue(adb.isShowing());
        // btnDisable asks for the developer settings screen by its action string, and btnExit then
        // starts StartActivity and finishes this activity.
        adb.findViewById(R.id.btnDisable).performClick();
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        adb.findViewById(R.id.btnExit).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void announcedUpdateSendsThisInstallToTheBlockScreenWhichOffersThePlayVersionOrExit() throws Exception {
        // Only the default config here, so launch itself starts NoneActivity and finishes the main
        // screen.
        server = MainScreenTest.startServerAndConfig(context);
        Activity main = AppStart.startApp();
        Intent blocked = shadowOf(main).getNextStartedActivity();
        assertEquals(NoneActivity.class.getName(), blocked.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The block screen is started from the intent that main produced, so it gets the same
        // extras, and its install dialog shows at once.
        Activity none = AppStart.start(blocked);
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(none.getString(R.string.dialog_install_play_version_title),
                ((TextView) install.findViewById(R.id.dialogTitle)).getText().toString());
        install.findViewById(R.id.btnCta).performClick();
        // The call-to-action opens the update page, whose URL is the server's base URL followed by
        // pages/update.html.
        assertEquals(server.baseUrl() + "pages/update.html", shadowOf(none).getNextStartedActivity().getDataString());
        // Cancel closes the block screen as well, by finishing it.
        install.findViewById(R.id.btnCancel).performClick();
        assertTrue(none.isFinishing());
    }
}
