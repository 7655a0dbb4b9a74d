/*
 * Runs the MAV, MIC, MUB and MUV post workers through WorkerTest.run against the seeded database
 * and reads the stored rows back with column. Each test pairs a successful run with a failing or
 * empty one: a page past the last, a search with no match, a category with no related posts, or a
 * refresh with nothing stored.
 */
package com.jalnenex.app.service.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.jalnenex.app.service.modules.mav.MavPostWorker;
import com.jalnenex.app.service.modules.mic.MicPostRelatedWorker;
import com.jalnenex.app.service.modules.mub.MubPostRecentWorker;
import com.jalnenex.app.service.modules.mub.MubPostSearchWorker;
import com.jalnenex.app.service.modules.muv.IxraRenSavedWorker;

import java.util.Arrays;

import org.junit.Test;

import entity.MubPostArchive;
import model.FavoriteVideo;

/** The module post workers against the stand-in WordPress sites the module assets name. */
public class ModuleWorkersTest extends WorkerTest {

    @Test
    public void categoryPageIsStoredForItsModuleReplacedByAnotherFirstPageAndAPagePastTheLastFails() throws Exception {
        // Module ids are assigned when the assets are seeded, so the id is looked up from the
        // seeded category-2 row.
        int moduleId = Integer.parseInt(column("SELECT id FROM mav_module WHERE type = 'sub_module_mav' AND catId = '2'").get(0));
        Data input = new Data.Builder().putInt("module_id", moduleId).putString("cat_id", "2").build();
        assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostWorker.class, input).getState());
        // ORDER BY keeps the check independent of insertion order; moduleId binds to the ? through
        // column's args.
        assertEquals(Arrays.asList("101", "103"), column("SELECT postId FROM mav_post WHERE mavModuleId = ? ORDER BY postId", moduleId));
        run(MavPostWorker.class, input); // a second first page (a refresh queued while the list was empty) replaces the first
        // The same two ids after a second first page show that the rows were replaced, not added
        // to.
        assertEquals(Arrays.asList("101", "103"), column("SELECT postId FROM mav_post WHERE mavModuleId = ? ORDER BY postId", moduleId));

        // is_load_more asks for the page after the stored one, and category 2 has none.
        WorkInfo more = run(MavPostWorker.class, new Data.Builder().putAll(input).putBoolean("is_load_more", true).build());
        assertEquals(WorkInfo.State.FAILED, more.getState());
        assertTrue(more.getOutputData().getBoolean("is_has_failed", false));
    }

    @Test
    public void searchStoresMatchesAndSaysWhenThereAreNone() throws Exception {
        assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostSearchWorker.class, new Data.Builder().putString("search_query", "Harbor").build()).getState());
        assertEquals(Arrays.asList("Harbor Tales"), column("SELECT title FROM mub_post_search"));

        WorkInfo none = run(MubPostSearchWorker.class, new Data.Builder().putString("search_query", "zzzz").build());
        // Only the no_results_found flag is checked here, not the final state.
        assertTrue(none.getOutputData().getBoolean("no_results_found", false));
    }

    @Test
    public void relatedPostsLeaveOutThePostItselfAndAnEmptyPageFails() throws Exception {
        Data input = new Data.Builder().putString("post_id", "201").putString("is_post_categories", "2").putString("is_post_tags", "").build();
        assertEquals(WorkInfo.State.SUCCEEDED, run(MicPostRelatedWorker.class, input).getState());
        assertEquals(Arrays.asList("203"), column("SELECT postId FROM mic_post_related"));

        WorkInfo empty = run(MicPostRelatedWorker.class, new Data.Builder().putAll(input).putString("is_post_categories", "99").build());
        assertEquals(WorkInfo.State.FAILED, empty.getState());
        assertTrue(empty.getOutputData().getBoolean("is_has_failed", false));
    }

    @Test
    public void recentAndSavedPostsAreRefreshedAndNoStoredPostFails() throws Exception {
        // With no stored recent post the worker has nothing to refresh and fails.
        assertEquals(WorkInfo.State.FAILED, run(MubPostRecentWorker.class, Data.EMPTY).getState());

        // Both rows start titled "old"; the server's titles after the runs show they were
        // refreshed.
        MubPostArchive recent = new MubPostArchive();
        recent.postId = "302";
        recent.title = "old";
        FavoriteVideo saved = new FavoriteVideo();
        saved.postId = "402";
        saved.title = "old";
        // The sum is discarded; adding the two insert results makes the lambda a Callable that
        // runs both inserts.
        inBackground(() -> db().artistDao().insert(recent) + db().commentDao().insert(saved));
        assertEquals(WorkInfo.State.SUCCEEDED, run(MubPostRecentWorker.class, Data.EMPTY).getState());
        assertEquals(WorkInfo.State.SUCCEEDED, run(IxraRenSavedWorker.class, Data.EMPTY).getState());
        assertEquals(Arrays.asList("City Kitchen"), column("SELECT title FROM mub_post_recent"));
        assertEquals(Arrays.asList("Silent Orchard"), column("SELECT title FROM muv_post_saved"));
        // The saved worker also records the refresh in this preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_saved_muv_refreshed", false));
    }
}
