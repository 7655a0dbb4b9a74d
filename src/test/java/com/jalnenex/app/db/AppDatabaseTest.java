/*
 * Checks AppDatabase against a plain Application. The first open seeds modules, feeds and a
 * base-URL preference from the assets, and MIC posts stored per module page back through a Room
 * LimitOffsetDataSource. The static instance is nulled before and after, so getInstance builds the
 * database with this test's ThreadPools and the next test opens its own.
 */
package com.jalnenex.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.ThreadPools;
import model.MicEntry;
import modules.MicSubModule;
import modules.SubModule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    /**
     * The postId joins module and index, so ids stay distinct across modules; module 4 with n 20
     * gives "4-20", titled "Post 20".
     */
    private static MicEntry post(int moduleId, int n) {
        MicEntry post = new MicEntry();
        post.postId = moduleId + "-" + n;
        post.micModuleId = moduleId;
        post.title = "Post " + n;
        return post;
    }

    /**
     * get() rethrows any failure of seedAndPage, assertion errors included, wrapped in an
     * ExecutionException, so the test fails with it.
     */
    @Test
    public void modulesAreSeededFromTheAssetsAndPostsPageBackPerModule() throws Exception {
        // Room refuses the main thread, as the app's own callers (workers, executors) never use it.
        Executors.newSingleThreadExecutor().submit(this::seedAndPage).get();
    }

    private Void seedAndPage() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ThreadPools pools = new ThreadPools();
        AppDatabase.instance = null;
        AppDatabase db = AppDatabase.getInstance(context, pools);
        // The first query creates the file; the seeding then runs on the single-thread executor.
        assertTrue(db.micModuleDao().getAll().isEmpty());
        CountDownLatch seeded = new CountDownLatch(1);
        pools.singleThreadExecutor.execute(seeded::countDown);
        // await returns false after 10 s, so seeding that never ends fails here instead of
        // hanging.
        assertTrue(seeded.await(10, TimeUnit.SECONDS));

        List<MicSubModule> mic = db.micModuleDao().getAll();
        assertEquals(2, mic.size());
        assertEquals("Most Popular", mic.get(1).title);
        assertEquals("GRID", mic.get(1).layout);
        assertEquals(3, db.mavModuleDao().getByType("sub_module_mav").size());
        List<SubModule> kinds = db.mavModuleDao().getByType("sub_module_youtube");
        assertEquals(1, kinds.get(0).isChannel);
        assertEquals(0, kinds.get(1).isChannel);
        assertEquals(3, db.feedDao().getAll().size());
        assertEquals("http://127.0.0.3:8089/wp/mic/",
                PreferenceManager.getDefaultSharedPreferences(context).getString("wp_mic_api_base_url", ""));

        // A worker stores a page of MIC posts per module; the list pages them back by module.
        int first = mic.get(0).moduleId, second = mic.get(1).moduleId;
        // 25 posts go to the first module and one to the second, so a count of 25 shows the source
        // filters by module.
        ArrayList<MicEntry> posts = new ArrayList<>();
        for (int i = 0; i < 25; i++) posts.add(post(first, i));
        posts.add(post(second, 0));
        db.downloadDao().insertAll(posts);
        // create(first) returns a DataSource.Factory; the cast lets the test call countItems and
        // loadRange without a pager.
        LimitOffsetDataSource<MicEntry> list = (LimitOffsetDataSource<MicEntry>) db.downloadDao().create(first).create();
        assertEquals(25, list.countItems());
        // loadRange(20, 10) asks for positions 20 to 29, of which only 20 to 24 exist, hence 5.
        // "Post 20" at position 20 shows insertion order, since a text sort of the titles would
        // put "Post 5" there.
        assertEquals("Post 20", list.loadRange(20, 10).get(0).title);
        assertEquals(5, list.loadRange(20, 10).size());

        // The start-up reset deletes what getAll returns.
        db.downloadDao().deletePosts(db.downloadDao().getPosts());
        // countItems queries again, so it sees the deletion.
        assertEquals(0, list.countItems());
        db.close();
        AppDatabase.instance = null; // closed: the next test's app opens its own
        return null;
    }
}
