/*
 * Checks that YoutubeRestClient takes its base URL from the fetched remote config and otherwise
 * from DEFAULT_URL. It fetches once with no server up and once with StandInServer running, then
 * reads the URL of a built but unsent request each time.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.tasks.Task;
import com.jalnenex.app.api.youtube.YoutubeRestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigsTest {
    /**
     * Polls for up to 500 × 20 ms = 10 s; a task still incomplete after that counts as failed,
     * because isSuccessful is false for an incomplete task.
     */
    private static boolean fetch(Context context) throws InterruptedException {
        Task<Boolean> task = AppConfigs.initRemoteConfig(context);
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            Thread.sleep(20);
        }
        return task.isSuccessful();
    }

    private static String youtubeUrl() {
        // Reset before every read, so each of the two URL checks follows its own fetch.
        YoutubeRestClient.reset();
        // request() builds the HTTP request without sending it; only its URL is read.
        return YoutubeRestClient.getYoutubeInterface().getChannelDetails("c", "k").request().url().toString();
    }

    @Test
    public void youtubeBaseUrlComesFromTheFetchedTemplateElseTheInAppDefault() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // With no server started, the fetch fails and the URL keeps the in-app default.
        assertFalse(fetch(context));
        assertTrue(youtubeUrl().startsWith(YoutubeRestClient.DEFAULT_URL));

        StandInServer server = StandInServer.start(8089);
        try {
            assertTrue(fetch(context));
            // The query string is cut off at the first ?, so only the base URL and path are
            // compared.
            assertEquals(server.baseUrl() + "youtube/v3/channels", youtubeUrl().split("\\?")[0]);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running into
            // later tests.
            server.stop();
        }
    }
}
