/*
 * Checks AppPrefs against the default shared preferences under Robolectric. The indexed setters
 * keep one value per index, apart from each other and from the unindexed key, and hasPremiumAccess
 * follows setHasPremium in both directions.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void indexedKeysKeepTheirOwnValuesInTheDefaultFile() {
        AppPrefs.setWpMavPageNumber(context, 3, 7);
        assertEquals(7, AppPrefs.getWpMavPageNumber(context, 3));
        // Index 4 was never written, so its getter falls back to its default of 1.
        assertEquals(1, AppPrefs.getWpMavPageNumber(context, 4));
        AppPrefs.setYoutubeNextPageToken(context, "plain");
        AppPrefs.setYoutubeNextPageTokenForIndex(context, "first", 0);
        assertEquals("plain", AppPrefs.getYoutubeNextPageToken(context));
        // Read straight from the file to show that index 0 is stored under the plain key with 0
        // appended, leaving the plain key's own value untouched.
        assertEquals("first", PreferenceManager.getDefaultSharedPreferences(context).getString("youtube_next_page_token0", null));
    }

    @Test
    public void premiumAccessFollowsTheStoredPremiumFlag() {
        // A fresh app has stored no premium flag, so access starts out false.
        assertFalse(AppPrefs.hasPremiumAccess(context));
        AppPrefs.setHasPremium(context, true);
        assertTrue(AppPrefs.hasPremiumAccess(context));
        AppPrefs.setHasPremium(context, false);
        assertFalse(AppPrefs.hasPremiumAccess(context));
    }
}
