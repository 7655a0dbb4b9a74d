/*
 * Wires the related-posts worker to the MIC section, with MicPost rows kept in the
 * mic_post_related table through favoriteDao.
 */
package com.jalnenex.app.service.modules.mic;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.RelatedPostsWorker;

import entities.MicPost;

/** Posts related to a MIC post, into its related table. */
public class MicPostRelatedWorker extends RelatedPostsWorker<MicPost> {
    public MicPostRelatedWorker(Context context, WorkerParameters workerParams) {
        // Passes the "mic" key, a MicPost factory, a batch insert that replaces conflicting rows,
        // and a clear of the whole table.
        super(context, workerParams, "mic", MicPost::new, (db, posts) -> db.favoriteDao().insertAll(posts), db -> db.favoriteDao().deleteAll());
    }
}
