/*
 * Starts the app under Robolectric against StandInServer with a remote config that names the ad
 * network of the main screen's default banner. It fills IronSource banners only, then checks that
 * each banner slot holds its network's view and that only the filled one is visible. tearDown
 * switches the IronSource fill back off and stops the server and config, so later tests start
 * unfilled.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdView;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceStandIn;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MainScreenTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Ads on the screens, on the network remote config names, through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsOnScreensTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        IronSourceStandIn.setFill(false);
        MainScreenTest.stopServerAndConfig(server);
    }

    @Test
    public void mainScreenAsksTheConfiguredNetworksForItsBannersAndShowsOnlyAFilledOne() throws Exception {
        // The key-value pairs leave the update dialog config empty and name ironSource for the
        // default main-screen banner; the top slot is not named here.
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "",
                "default_banner_ads_main_activity", "ironSource");
        IronSourceStandIn.setFill(true);
        Activity main = AppStart.startApp();
        // Idling the main looper runs the posted ad loads and their callbacks before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup bottom = main.findViewById(R.id.bannerLayoutBottom), top = main.findViewById(R.id.bannerLayoutTop);
        // The child at index 0 is the banner view that the slot's network put in place.
        assertTrue(bottom.getChildAt(0) instanceof IronSourceBannerLayout);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertTrue(top.getChildAt(0) instanceof AdView); // AdMob, which the test left unfilled
        // GONE rather than INVISIBLE: an unfilled slot takes up no space on the screen.
        assertEquals(View.GONE, top.getVisibility());
    }
}
