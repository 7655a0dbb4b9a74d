/*
 * Runs the YouTube search and kind-detail workers through WorkerTest.run. A search for "harbor"
 * stores three video ids, and one for "zzzz" fails with is_search_with_webview set. The
 * kind-detail worker takes no input and fills in the sub_module_youtube rows.
 */
package com.jalnenex.app.service.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.WorkInfo;

import com.jalnenex.app.service.modules.youtube.YoutubeKindDetailWorker;
import com.jalnenex.app.service.modules.youtube.YoutubeSearchWorker;

import java.util.Arrays;

import org.junit.Test;

/** The YouTube workers against the stand-in YouTube Data API the remote-config template names. */
public class YoutubeWorkersTest extends WorkerTest {

    @Test
    public void searchStoresTheFoundVideosAndAnEmptySearchAsksForTheWebSearch() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, run(YoutubeSearchWorker.class, new Data.Builder().putString("search_query", "harbor").build()).getState());
        assertEquals(Arrays.asList("vid00000001", "vid00000005", "vid00000007"), column("SELECT videoId FROM youtube_search ORDER BY videoId"));

        WorkInfo none = run(YoutubeSearchWorker.class, new Data.Builder().putString("search_query", "zzzz").build());
        assertEquals(WorkInfo.State.FAILED, none.getState());
        assertTrue(none.getOutputData().getBoolean("is_search_with_webview", false));
    }

    @Test
    public void kindsAreLookedUpAsChannelOrPlaylist() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, run(YoutubeKindDetailWorker.class, Data.EMPTY).getState());
        // Each row reads as its title, a space, then isChannel, so the channel kind ends in 1 and
        // the playlist in 0; index is quoted because it is an SQL keyword.
        assertEquals(Arrays.asList("Stand-in Channel 1", "Harbor playlist 0"),
                column("SELECT title || ' ' || isChannel FROM mav_module WHERE type = 'sub_module_youtube' ORDER BY `index`"));
    }
}
