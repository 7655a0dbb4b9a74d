/*
 * Wires the stored-posts worker to the recent MIC posts, the HistoryRecord rows of
 * mic_post_recent, read and written through historyDao.
 */
package com.jalnenex.app.service.modules.mic;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import history.HistoryRecord;

/** Refreshes the recent MIC posts with their current data. */
public class MicPostRecentWorker extends StoredPostsWorker<HistoryRecord> {
    public MicPostRecentWorker(Context context, WorkerParameters workerParams) {
        // Rows load newest first by timestamp, each is written back with REPLACE, and
        // AppPrefs.setRecentMicRefreshed is the preference setter handed over.
        super(context, workerParams, "mic", db -> db.historyDao().getAll(), (db, post) -> db.historyDao().insert(post), AppPrefs::setRecentMicRefreshed);
    }
}
