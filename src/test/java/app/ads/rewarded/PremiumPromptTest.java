/*
 * Checks that a premium post in the MUV grid opens only after a filled rewarded ad has been
 * watched to its reward. The static earnReward turns AdMobStandIn fill on, clicks the prompt's
 * watch button, closes the shown ad with the reward and turns fill off again; PlayerScreensTest
 * calls it for gated posts. tapPost clicks a post, asserts that no activity started, and returns
 * the added PremiumPromptFragment from the current tab's child fragments. Fill is a static flag
 * shared by all tests, so tearDown clears it as well.
 */
package app.ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdMobStandIn;
import com.jalnenex.app.AppStart;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MainScreenTest;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ads.AppPrefs;
import standin.StandInServer;

/** Premium by rewarded ad: the gate stays on; only the test's fill and the ad's own reward open the post. */
@RunWith(RobolectricTestRunner.class)
public class PremiumPromptTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    private StandInServer server;

    /** Watches the prompt's rewarded ad to the reward, the ad filled by the test's own call: the user's way past the gate. */
    public static void earnReward(PremiumPromptFragment prompt) {
        // Fill must be on before the click, because the load that the click starts reads the flag;
        // the idle then runs the load callback that shows the ad.
        AdMobStandIn.setFill(true);
        prompt.watchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing with true grants the reward before the ad is dismissed, and the second idle
        // delivers those callbacks to the prompt.
        AdMobStandIn.closeShowingAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Turned off again so that a later click in the calling test gets no fill unless that test
        // asks for it.
        AdMobStandIn.setFill(false);
    }

    @After
    public void tearDown() throws Exception {
        // Cleared even when the test fails part way through, so the next test does not inherit
        // fill.
        AdMobStandIn.setFill(false);
        MainScreenTest.stopServerAndConfig(server);
    }

    @Test
    public void rewardedAdUnlocksThePostOnlyWhenFilledAndRewarded() throws Exception {
        server = MainScreenTest.startServerAndConfig(context, "app_new_update_dialog_json", "");
        MyMainActivity main = (MyMainActivity) AppStart.startApp();
        shadowOf(main).getNextStartedActivity(); // the notification permission request
        main.navigateToItem(R.id.navigation_muv);
        RecyclerView grid = null;
        // Polls up to 100 rounds until the grid exists and has at least one row: the 50 ms sleep
        // lets background loading threads advance, and idleFor runs 100 ms of main-thread
        // callbacks.
        for (int i = 0; i < 100 && (grid == null || grid.getChildCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            grid = AppStart.find(main.getWindow().getDecorView(), RecyclerView.class);
        }
        View post = grid.getChildAt(0);

        PremiumPromptFragment prompt = tapPost(main, post);
        prompt.watchButton.performClick(); // the stand-in answers no fill
        shadowOf(Looper.getMainLooper()).idle();
        // The no-fill answer has been handled once the prompt's loading flag is back to false.
        assertFalse(prompt.isLoadingAd);
        AdMobStandIn.setFill(true);
        prompt.watchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt shows the filled ad, but closing it without the reward must leave premium
        // access off.
        AdMobStandIn.closeShowingAd(false); // closed before the reward
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.hasPremiumAccess(context));

        // Fill is still on from the earlier setFill(true), so this second prompt's load succeeds
        // without another call.
        prompt = tapPost(main, post);
        prompt.watchButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdMobStandIn.closeShowingAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPrefs.hasPremiumAccess(context));
        // With access stored, the prompt is no longer added, and the same post now starts the
        // player activity instead of the prompt.
        assertFalse(prompt.isAdded());
        post.performClick();
        assertEquals(MuvPlayerWebActivity.class.getName(), AppStart.next(main).getComponent().getClassName());
    }

    /** Taps the post, which the gate answers with the rewarded prompt, and returns the prompt. */
    private static PremiumPromptFragment tapPost(MyMainActivity main, View post) {
        post.performClick();
        // The idle lets the click's handling commit the prompt's fragment transaction before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The prompt lives in the child manager of the fragment in content_frame; only an added
        // prompt is returned, so an earlier removed one is skipped.
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager();
        for (Fragment f : tabs.getFragments()) if (f instanceof PremiumPromptFragment && f.isAdded()) return (PremiumPromptFragment) f;
        throw new AssertionError("no prompt");
    }
}
