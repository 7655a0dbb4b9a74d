/*
 * Wires the stored-posts worker to the saved MIC posts, FavoriteTrack rows read and written
 * through settingDao.
 */
package com.jalnenex.app.service.modules.mic;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import entity.FavoriteTrack;

/** Refreshes the saved MIC posts with their current data. */
public class MicPostSavedWorker extends StoredPostsWorker<FavoriteTrack> {
    public MicPostSavedWorker(Context context, WorkerParameters workerParams) {
        // Hands over the "mic" key, settingDao's getAll and single-row insert, and
        // AppPrefs.setSavedMicRefreshed as the preference setter.
        super(context, workerParams, "mic", db -> db.settingDao().getAll(), (db, post) -> db.settingDao().insert(post), AppPrefs::setSavedMicRefreshed);
    }
}
