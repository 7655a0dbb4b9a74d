/*
 * Wires the stored-posts worker to the recent MUB posts, the MubPostArchive rows of
 * mub_post_recent, read and written through artistDao.
 */
package com.jalnenex.app.service.modules.mub;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import entity.MubPostArchive;

/** Refreshes the recent MUB posts with their current data. */
public class MubPostRecentWorker extends StoredPostsWorker<MubPostArchive> {
    public MubPostRecentWorker(Context context, WorkerParameters workerParams) {
        // Rows load newest first by timestamp, each is written back with REPLACE, and
        // AppPrefs.setRecentMubRefreshed is the preference setter handed over.
        super(context, workerParams, "mub", db -> db.artistDao().getAll(), (db, post) -> db.artistDao().insert(post), AppPrefs::setRecentMubRefreshed);
    }
}
