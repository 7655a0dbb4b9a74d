/*
 * Wires the related-posts worker to the MUB section, with MubPost rows kept in the
 * mub_post_related table through albumDao.
 */
package com.jalnenex.app.service.modules.mub;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.RelatedPostsWorker;

import entity.MubPost;

/** Posts related to a MUB post, into its related table. */
public class MubPostRelatedWorker extends RelatedPostsWorker<MubPost> {
    public MubPostRelatedWorker(Context context, WorkerParameters workerParams) {
        // Passes the "mub" key, a MubPost factory, a batch insert that replaces conflicting rows,
        // and a clear of the whole table.
        super(context, workerParams, "mub", MubPost::new, (db, posts) -> db.albumDao().insertAll(posts), db -> db.albumDao().deleteAll());
    }
}
