/*
 * Binds the shared stored-posts worker to muv_post_saved, the table FavoriteVideo maps, through
 * commentDao.
 */
package com.jalnenex.app.service.modules.muv;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import model.FavoriteVideo;

/** Refreshes the saved MUV posts with their current data. */
public class IxraRenSavedWorker extends StoredPostsWorker<FavoriteVideo> {
    public IxraRenSavedWorker(Context context, WorkerParameters workerParams) {
        // Supplies the module key, a read of all saved rows, a one-post insert, and the AppPrefs
        // setter for the saved list's refreshed mark.
        super(context, workerParams, "muv", db -> db.commentDao().getAll(), (db, post) -> db.commentDao().insert(post), AppPrefs::setSavedMuvRefreshed);
    }
}
