/*
 * Wires the stored-posts worker to the saved MAV posts, the SettingsRecordD rows of
 * mav_post_saved, read and written through savedPostDao.
 */
package com.jalnenex.app.service.modules.mav;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.jalnenex.app.service.modules.StoredPostsWorker;

import ads.AppPrefs;
import app.model.settings.SettingsRecordD;

/** Refreshes the saved MAV posts with their current data. */
public class MavPostSavedWorker extends StoredPostsWorker<SettingsRecordD> {
    public MavPostSavedWorker(Context context, WorkerParameters workerParams) {
        // Rows load newest first by timestamp, each is written back with REPLACE, and
        // AppPrefs.setSavedMavRefreshed is the preference setter handed over.
        super(context, workerParams, "mav", db -> db.savedPostDao().getAll(), (db, post) -> db.savedPostDao().insert(post), AppPrefs::setSavedMavRefreshed);
    }
}
