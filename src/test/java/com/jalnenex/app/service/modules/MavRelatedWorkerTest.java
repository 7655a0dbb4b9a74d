/*
 * Runs MavPostRelatedWorker through WorkerTest's WorkManager and seeded database. For post 101 in
 * category 2 only post 103 is stored, the post itself left out. The same input with category 99
 * ends FAILED with is_has_failed set.
 */
package com.jalnenex.app.service.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.WorkInfo;

import com.jalnenex.app.service.modules.mav.MavPostRelatedWorker;

import java.util.Arrays;

import org.junit.Test;

/** The MAV related worker against the stand-in MAV WordPress site, into mav_post_related. */
public class MavRelatedWorkerTest extends WorkerTest {

    @Test
    public void relatedPostsOfTheCategoryLeaveOutThePostAndAnEmptyPageFails() throws Exception {
        Data input = new Data.Builder().putString("post_id", "101").putString("is_post_categories", "2").putString("is_post_tags", "").build();
        assertEquals(WorkInfo.State.SUCCEEDED, run(MavPostRelatedWorker.class, input).getState());
        assertEquals(Arrays.asList("103"), column("SELECT postId FROM mav_post_related"));

        // putAll copies the first input, then the category is overridden.
        WorkInfo empty = run(MavPostRelatedWorker.class, new Data.Builder().putAll(input).putString("is_post_categories", "99").build());
        assertEquals(WorkInfo.State.FAILED, empty.getState());
        assertTrue(empty.getOutputData().getBoolean("is_has_failed", false));
    }
}
