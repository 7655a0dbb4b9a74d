/*
 * Binds the shared stored-posts worker to muv_post_recent, the table RecordItem maps, through
 * recordDao.
 */
package com.jalnenex.app.service.modules.muv;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import records.RecordItem;

/** Refreshes the recent MUV posts with their current data. */
public class IxraRenRecentWorker extends StoredPostsWorker<RecordItem> {
    public IxraRenRecentWorker(Context context, WorkerParameters workerParams) {
        // Supplies the module key, a read of all stored rows, a one-post insert, and the AppPrefs
        // setter for the recent list's refreshed mark.
        super(context, workerParams, "muv", db -> db.recordDao().getAll(), (db, post) -> db.recordDao().insert(post), AppPrefs::setRecentMuvRefreshed);
    }
}
