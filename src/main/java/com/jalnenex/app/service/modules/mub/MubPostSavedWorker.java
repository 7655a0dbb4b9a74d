/*
 * Wires the stored-posts worker to the saved MUB posts, the MubPostEntity rows of mub_post_saved,
 * read and written through genreDao.
 */
package com.jalnenex.app.service.modules.mub;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import entity.MubPostEntity;

/** Refreshes the saved MUB posts with their current data. */
public class MubPostSavedWorker extends StoredPostsWorker<MubPostEntity> {
    public MubPostSavedWorker(Context context, WorkerParameters workerParams) {
        // Rows load newest first by timestamp, each is written back with REPLACE, and
        // AppPrefs.setSavedMubRefreshed is the preference setter handed over.
        super(context, workerParams, "mub", db -> db.genreDao().getAll(), (db, post) -> db.genreDao().insert(post), AppPrefs::setSavedMubRefreshed);
    }
}
